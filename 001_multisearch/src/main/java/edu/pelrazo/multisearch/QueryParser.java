package edu.pelrazo.multisearch;

/**
 *  <p>Query parser. <p>This class takes a query from a user and removes special characters
 *  included by a user. 
 *  
 *  <p>As well as removing special characters from the query,
 *   it also transforms everything into lowercase characters.
 *   
 * @todo Build a more intelligent Query Parser.
 */
public class QueryParser {
    /**
     * This method removes all special characters in the query that is passed in,
     * including quotation marks. 
     * @param query Query that needs to be parsed.
     * @return The query without any invalid characters.
     */
    public String parse(String query){
        String result = query.toLowerCase();
        String replace = "";
        String repl = ";";
        if (result.contains(repl)){
            result = result.replaceAll(repl, replace);
        }
        repl = ":";
        if (result.contains(repl)){
            result = result.replaceAll(repl, replace);
        }
        repl = "-";
        if (result.contains(repl)){
            result = result.replaceAll(repl, replace);
        }
        repl = "(";
        if (result.contains(repl)){
            result = result.replace("(", replace);
        }
        repl = ")";
        if (result.contains(repl)){
            result = result.replace(")", replace);
        }
        repl = "!";
        if (result.contains(repl)){
            result = result.replaceAll("!", replace);
        }
        repl = "#";
        if (result.contains(repl)){
            result = result.replaceAll("#", replace);
        }
        repl = "@";
        if (result.contains(repl)){
            result = result.replaceAll("@", replace);
        }
        repl = "^";
        if (result.contains(repl)){
            result = result.replace("^", replace);
        }
        repl = "$";
        if (result.contains(repl)){
            result = result.replace("$", replace);
        }
        repl = "*";
        if (result.contains(repl)){
            result = result.replace("*", replace);
        }
        repl = "~";
        if (result.contains(repl)){
            result = result.replaceAll("~", replace);
        }
        repl = "`";
        if (result.contains(repl)){
            result = result.replaceAll("`", replace);
        }
        repl = "<";
        if (result.contains(repl)){
            result = result.replaceAll("<", replace);
        }
        repl = ">";
        if (result.contains(repl)){
            result = result.replaceAll(">", replace);
        }
        repl = ",";
        if (result.contains(repl)){
            result = result.replaceAll(",", replace);
        }
        repl = "/";
        if (result.contains(repl)){
            result = result.replaceAll("/", replace);
        }
        repl = "\\";
        if (result.contains(repl)){
            result = result.replace("\\", replace);
        }
        repl = "+";
        if (result.contains(repl)){
            result = result.replace("+", replace);
        }
        repl = "=";
        if (result.contains(repl)){
            result = result.replaceAll("=", replace);
        }
        repl = "[";
        if (result.contains(repl)){
            result = result.replace("[", replace);
        }
        repl = "]";
        if (result.contains(repl)){
            result = result.replaceAll("]", replace);
        }
        repl = "{";
        if (result.contains(repl)){
            result = result.replace("{", replace);
        }
        repl = "}";
        if (result.contains(repl)){
            result = result.replaceAll("}", replace);
        }
        repl = "'";
        if (result.contains(repl)){
            result = result.replaceAll("\'", replace);
        }
        repl = "\"";
        if (result.contains(repl)){
            result = result.replaceAll("\"", replace);
        }
        result = result.toLowerCase();
        result = result.trim();
        return result;
    }
}
