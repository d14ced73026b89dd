package edu.pelrazo.multisearch.select;

import edu.pelrazo.multisearch.Multisearch;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Random;

/**
 * Copies the number of files supplied to it, chosen at random from the input directory, into a new directory.
 */
public class RandomSelect extends Select {

  public RandomSelect() {
  }
  
  public String restrict(String query, int numReturn) {
    String restrictDir = "";
    try {
      String dir = Multisearch.getInput();
      File inputDirFile = new File(dir);  
      File[] inputDirFileList =  inputDirFile.listFiles();
      int lenFiles = inputDirFileList.length;
      // This count includes hidden files and subdirectories, which are never copied.
      if(lenFiles <= numReturn) {
        return dir;      // If there are less files than we want just return the whole input directory
      } else {
        // The directory is relative to the working directory; numReturn 10 gives "q10".
        restrictDir = "q"+numReturn;
        new File(restrictDir).mkdir();
          
        Random generator = new Random();
          
        for(int i = 0; i < numReturn; i++) {
          int genInt = generator.nextInt();
          if(genInt < 0)    // Make sure its positive
            genInt *= -1;

          // This maps the value into 0..lenFiles-1 for indexing the listing.
          genInt = genInt % lenFiles;
              
          if(inputDirFileList[genInt].isHidden() || inputDirFileList[genInt].isDirectory()) {
            // Hidden files and directories are drawn again without counting toward numReturn.
            i--;
            continue;
          }
          
          // Draws are with replacement, so a repeated pick overwrites the same copy and leaves
          // fewer distinct files.
          String newFileName = restrictDir + "/" + inputDirFileList[genInt].getName();
          File newFile = new File(newFileName);
          newFile.createNewFile();
          BufferedReader br = new BufferedReader(new FileReader(inputDirFileList[genInt]));
          BufferedWriter bw = new BufferedWriter(new FileWriter(newFile));
          while(br.ready()) {
            String readLine = br.readLine();
            bw.write(readLine+"\n");
          }
          br.close();
          bw.close();
        }
      }
    } catch(Exception e) {
          e.printStackTrace();
          // Any failure returns null.
          return null;
    }
    
    return restrictDir;
  }
}
