/*
 * Turns a whitespace-separated engine list into a directory path under a fixed base and makes sure
 * a service entry file exists there, returning the path, or "error" on any failure. A file whose
 * canonical path resolves outside the base is refused.
 */
package edu.pelrazo.multisearch.select;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * MatrixSelect is an implementation of the Select class that builds a file
 * name from the engine names and creates an empty service entry file there
 * if none exists.
 *
 */
public class MatrixSelect extends Select
{
  private String fileBase = "/home/searchuser/merge/programs/inputfiles/";
  
  public String restrict(String engines, int numReturn)
  {
    this.numReturn = numReturn;
    filename = "";
    StringTokenizer eng = new StringTokenizer (engines);
    while (eng.hasMoreTokens()) {
      // Each token gets a trailing underscore, so "a b" becomes "a_b_"; an empty list yields the
      // base plus "/".
      filename += eng.nextToken() + "_";
    }
    filename = fileBase + filename + "/";
    try {
      // The array has one slot, so only file "0" in that directory is checked or created.
      String [] hosts = new String[1];
      for (int h = 0; h < hosts.length; h++) {
        String str = filename + h;
        File f = new File(str);
        if (!isInsideBase(f))
        {
          throw new IOException("Path outside of input folder: " + str);
        }
        if (!f.exists())
        {
          f.getParentFile().mkdirs();
          f.createNewFile();
          // Appends a service block with empty url, client class and name to the new file.
          BufferedWriter out = new BufferedWriter (new FileWriter (f, true));
          String url = "";
          String cc = "";
          String name = "";
          out.write("<service>\n");
          out.write("<url>" + url + "</url>\n");
          out.write("<clientclass>" + cc + "</clientclass>\n");
          out.write("<name>" + name + "</name>\n");
          out.write("</service>\n");
          out.close();
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      return "error";
    }
    return filename;
  }

  private boolean isInsideBase(File f) throws IOException
  {
    String base = new File(fileBase).getCanonicalPath();
    String path = f.getCanonicalPath();
    // Appending the separator keeps a sibling such as "inputfiles2" from matching the base prefix.
    return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }
}
