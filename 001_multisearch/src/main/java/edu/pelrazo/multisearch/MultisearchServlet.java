package edu.pelrazo.multisearch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultisearchServlet extends HttpServlet{
    /** the writer of the request being served; requests are served one at a time **/
    public PrintWriter web;
    /** the query string to be searched with.  See Multisearch.java **/
    String queryString;
    /** the merge class to instantiate **/
    String algorithmString;
    /** the view string ("true" if verbose output) **/
    String viewValue;
    /** the restriction class to instantiate ("None" to skip) **/
    String restrictionString;
    /** The input files to compile over **/
    String inputString;
    /** The form of the output --- ResultSetOutputFormat or TREC **/
    String outputString;
    /** the maximum number of documents to collect **/
    String limitString;
    
    /**
     * The major servlet call - "doGet". For most use, "doPost" will be identical.
     * This initiates the creation of Multisearch, and interprets direct input.
     * 
     * In practical use, this is the class that makes sure Multisearch begins
     * when a variable is passed into it for a search. It requires certain
     * variables to be filled, and that is what the query parameters (*String)
     * of this servlet are for. 
     * Requests are served one at a time, since every search shares Multisearch's settings and
     * its output folder, and this servlet's fields.
     * 
     * @param req The request for information (might be a form post)
     * @param resp The direct response to that call (whether it is a web page or just plain text)
     */
    public synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
        Multisearch m;
        //Start the servlet: print out header information
        resp.setContentType("text/html");
        web = resp.getWriter();
        printTop();
        //Get the servlet parameters (these are set from the form printed by printForm)
        queryString = req.getParameter("sendQuery");
        algorithmString = req.getParameter("Algorithm");
        viewValue = req.getParameter("Verbose");
        restrictionString = req.getParameter("Restriction");
        String inputDir = req.getParameter("InputFiles");
        inputString = inputDir+"/";
        outputString = req.getParameter("OutputFormat");
        limitString = req.getParameter("Limit");
        if ((queryString != null) && !(queryString.trim().equals(""))){
            web.println("<h1>Multisearch: Searching...</h1>");
            if (!isRelativeInput(inputDir)){
                web.println("<p>The selected input files are not available.</p>");
                printBottom();
                return;
            }
            //COMPILE OVER:
            m = new Multisearch(new QueryParser().parse(queryString));
            m.setPrint(web);
            Multisearch.setInput(inputString);
            Multisearch.setLimit(Integer.parseInt(limitString));
            m.setMergeClass(algorithmString);
            Multisearch.setOutputType(outputString);
            if (!(restrictionString.equals("None"))){
                m.setRestriction(restrictionString);
            }
            m.run(m.getArgs());

            if (viewValue.equals("true")){
                verbose();
            }
            
            
            //COMPILE AND CATALOG:
            printResults(m.getOutputFile(), outputString);
            if (!restrictionString.equals("None")){
                File restrict = new File(Multisearch.getInput());
                Multisearch.cleanInput(restrict);
            }

            //Clean up:
            m = null;
            queryString = null;
            restrictionString = null;
            viewValue = null;
            algorithmString = null;
            inputString = null;
            outputString = null;
        } else {
            web.println("<h1>Multisearch Servlet Front-End</h1>");
            web.println("<p>Welcome to the Arctic Region Supercomputing Center's Multisearch Frontend Servlet! This reflects the new Multisearch in 2008."
                    + " The tools used for this project include Axis, Tomcat, OGSA-DAI (for backends), and Hadoop.</p>");
            web.println("<p>Multisearch searches over smaller backends instead of over a huge collection, as most search engines do.</p>");
            web.println("<p>The first drop-down box asks for a <b>merge algorithm</b>. This allows you to choose how the different sets are compared to one another and put together. "
                    + "The second drop-down box asks for a <b>restriction algorithm</b>, which selects various servers for your query and searches only those, to improve performance. "
                    + "The final drop-down box asks for a <b>view style</b>. Normal will simply show the results of the search; whereas, verbose will show you more information"
                    + " about the algorithm and the process.</p>");
            web.println("<p>&nbsp;</p>");
            printForm();           
        }
        printBottom();
    }

    /**
     *  <p>POST: calls the doGet method. 
     *  @param req The request information for this servlet
     *  @param resp The response information for this servlet
     */
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
        doGet(req,resp);
    }
    /**
     * INIT: basic initialization method. 
     */
    public void init(){
        
    }
    /**
     *  <p>Outputs the results to the web page.
     *  
     *  <p>Reads every result file in the given output directory and prints it either
     *  as an HTML table (ResultSetOutputFormat, skipping the header line of each file)
     *  or as plain TREC lines. The result files and the directory are deleted afterwards.
     */
    public void printResults(String filename, String form){
        try {
            if (form.contains("ResultSetOutputFormat")){
              //Print the header.
            web.println("<table style=\"border-style: solid; border-color: #000000\">");
            web.println("<tr><td class=\"tr\">Rank</td><td class=\"tr\">Title</td><td class=\"tr\">Score</td><td class=\"tr\">Server Name</td><td class=\"tr\">Old Rank</td><td class=\"tr\">Old Score</td></tr>");
            //Get the files from the results.
            File out = new File(filename);
            if (out.isDirectory()){
                File list[] = out.listFiles();
                for (int j = 0; j < list.length; j++){
                    File resultFile = list[j];
                    if (!resultFile.isHidden()){
                    FileInputStream fstream = new FileInputStream(resultFile);
                    DataInputStream in = new DataInputStream(fstream);
                    in.readLine();
                    while (in.available() != 0){
                        String line = in.readLine();
                        StringTokenizer st = new StringTokenizer(line);
                        String rank = st.nextToken();
                        String score = st.nextToken();
                        String serverName = st.nextToken();
                        String oldScore = st.nextToken();
                        String oldRank = st.nextToken();
                        String docname = st.nextToken();
                        if (docname.contains("/")){
                            StringTokenizer dt = new StringTokenizer(docname,"/");
                            while (dt.hasMoreTokens()){
                                docname = dt.nextToken();
                            }
                        }
                        web.println("<tr>");
                        web.println("<td class=\"results\">"+escapeHtml(rank)+"</td>");
                        web.println("<td class=\"results\">"+escapeHtml(docname)+"</td>");
                        web.println("<td class=\"results\">"+escapeHtml(score)+"</td>");
                        web.println("<td class=\"results\">"+escapeHtml(serverName)+"</td>");
                        web.println("<td class=\"results\">"+escapeHtml(oldRank)+"</td>");
                        web.println("<td class=\"results\">"+escapeHtml(oldScore)+"</td></tr>");
                    }
                    fstream.close();
                    in.close();
                    }
                    list[j].delete();
                }
            }
            web.println("</table>");
            out.delete();
            } else if (form.contains("TREC")){
                web.println("<div style=\"border-style: solid; border-color: #000000; margin-left: 10%; margin-right: 10%\">");
                File out = new File(filename);
                if (out.isDirectory()){
                    File list[] = out.listFiles();
                    for (int j = 0; j < list.length; j++){
                        File resultFile = list[j];
                        if (!resultFile.isHidden()){
                        FileInputStream fstream = new FileInputStream(resultFile);
                        DataInputStream in = new DataInputStream(fstream);
                        while (in.available() != 0){
                            String line = in.readLine();
                            web.println(escapeHtml(line)+"<br/>");
                        }
                        fstream.close();
                        in.close();
                        }
                        list[j].delete();
                    }
                }
            out.delete();
            web.println("</div>");
            }
        } catch (Exception e){
            web.println("<p>There was an I/O error associated with the results.</p>");
        }
        //end print results method.
    }

    /** 
     * Quick information about this servlet.
     * @return String used to describe the servlet.
     */
    public String getServletInfo(){
        return "The Arctic Region Supercomputing Center (ARSC) presents Multisearch, an engine to search for information via the grid. "
                + "ARSC is using this program as research for GIR.";
    }
    /**
     * The verbose method. This reports information given from the web form and initialization.
     */
    private void verbose(){
        //For initialization and verbose detailing
        web.println("<p><b>Data for this Search</b>:<br />");
        web.println("<b>Query</b>: "+escapeHtml(queryString)+"<br />");
        web.println("<b>Merge Algorithm</b>: "+escapeHtml(algorithmString)+"<br />");
        web.println("<b>Restriction Algorithm</b>: "+escapeHtml(restrictionString)+"</br>");
        web.println("<b>Output Class</b>: "+escapeHtml(outputString)+"<br />");
        web.println("<b>Input Files</b>: "+escapeHtml(this.inputString)+"</p>");
    }
    /**
     * Escapes request values and result values before they are written into the page.
     */
    private static String escapeHtml(String s){
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    /**
     * Checks that the input directory is a relative path that does not leave its base folder.
     */
    private static boolean isRelativeInput(String dir){
        String d = String.valueOf(dir);
        if (new File(d).isAbsolute() || d.startsWith("/") || d.startsWith("\\") || d.indexOf(':') >= 0){
            return false;
        }
        for (String part : d.split("[/\\\\]")){
            if (part.equals("..")){
                return false;
            }
        }
        return true;
    }
    /**
     * Print the form to the website.
     */
    private void printForm(){
        web.println("<form action=\"Multisearch\" method=\"POST\">");
        web.println("<p><b>Query</b>: <input type=\"text\" size=\"20\" name=\"sendQuery\"> </p>");
        web.println("<p><b>Merge Algorithm</b>: <select size=\"1\" name=\"Algorithm\">");
        web.println("<option value=\"edu.pelrazo.multisearch.merge.LeapOfFaithMergeSet\">Leap of Faith</option>");
        web.println("<option value=\"edu.pelrazo.multisearch.merge.RankShuffleMergeSet\">Rank Shuffle</option>");
        web.println("<option value=\"edu.pelrazo.multisearch.merge.NaiveMergeSet\">Naive Merge</option>");
        web.println("</select> &nbsp; ");
        web.println("<b>Restriction Algorithm</b>: <select size=\"1\" name=\"Restriction\">");
        web.println("<option value=\"None\">None</option>");
        web.println("<option value=\"edu.pelrazo.multisearch.select.RandomSelect\">Random</option>");
        web.println("</select> &nbsp;");
        web.println("<b>Limit</b>: <select size=\"1\" name=\"Limit\">");
        web.println("<option value=\"10\">10</option>");
        web.println("<option value=\"25\">25</option>");
        web.println("<option value=\"50\">50</option>");
        web.println("<option value=\"100\">100</option>");
        web.println("</select> </p>");
        web.println("<p><b>Verbose?</b> <select size=\"1\" name=\"Verbose\">");
        web.println("<option value=\"false\">No</option>");
        web.println("<option value=\"true\">Yes</option>");
        web.println("</select> &nbsp;");
        web.println("<b>Input Files</b>: <select size=\"1\" name=\"InputFiles\">");
        web.println("<option value=\"sampleinput\">Sample</option>");
        web.println("<option value=\"allinput\">All</option>");
        web.println("</select> &nbsp;");
        web.println("<b>OutputFormat</b>: <select size=\"1\" name=\"OutputFormat\">");
        web.println("<option value=\"edu.pelrazo.multisearch.ResultSetOutputFormat\">Normal</option>");
        web.println("<option value=\"edu.pelrazo.multisearch.TRECOutputFormat\">TREC</option>");
        web.println("</select> </p>");
        web.println("<p><input type=\"submit\" value=\"Search\"/>");
        web.println("<input type=\"reset\" value=\"Reset\"/></p>");
        web.println("</form>");
    }

    private void printTop(){
        web.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0  Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
        web.println("<html>");
        web.println("<head><title>Arctic Region Supercomputing Center presents Multisearch</title>");
        web.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>");
        web.println("<meta name=\"authors\" content=\"Alex Sample, Jordan Example, Casey Placeholder, and mentor Morgan Demo\"/>");
        web.println("<link href=\"style.css\" rel=\"stylesheet\" type=\"text/css\"/>");
        web.println("<link rel=\"icon\" href=\"favicon.ico\" type=\"image/x-icon\"/>");
        web.println("</head>");
        web.println("<body>");
        web.println("<img src=\"images_logoCircle.gif\" width=\"204\" height=\"180\" alt=\"GIR Logo\" class=\"girowly\"/>");
        web.println("<p><img src=\"images_arscheader.jpg\" width=\"448\" height=\"106\" alt=\"Arctic Region Supercomputing Center\"/></p>");
        web.println("<table><tr><td class=\"nav\">");
        web.println("<p><a href=\"index.html\" class=\"nav\">Home</a></p>");
        web.println("</td><td class=\"main\">");
    }

    private void printBottom(){
        web.println("<p>&nbsp;</p>");
        web.println("</td></tr>");
        web.println("<tr><td class=\"bottom\" colspan=\"2\">");
        web.println("<a href=\"http://www.center.example/\"><img src=\"images_arsc.jpg\" width=\"120\" height=\"77\" alt=\"ARSC\" class=\"arsc\"/></a>");
        web.println("<a href=\"http://www.university.example/\"><img src=\"images_uaf.png\" width=\"60\" height=\"46\" alt=\"UAF\" class=\"uaf\"/></a>");
        web.println("<p class=\"sub\">Arctic Region Supercomputing Center <br /> PO Box 1000, Sampletown, XX 00000</p>");
        web.println("<p class=\"sub\">&copy; Arctic Region Supercomputing Center 2006-2007. This page was last updated on 8 August 2008.</p>");
        web.println("</td></tr></table>");
        web.println("</body>");
        web.println("</html>");
        
    }
    
    
    
}
