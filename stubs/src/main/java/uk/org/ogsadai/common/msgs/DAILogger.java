package uk.org.ogsadai.common.msgs;

/**
 * Stand-in for the OGSA-DAI logger, which no package registry serves. It holds only the member
 * that Multisearch calls; the merge sets log nothing through it.
 */
public class DAILogger {

  public static DAILogger getLogger(Class forClass) {
    return new DAILogger();
  }
}
