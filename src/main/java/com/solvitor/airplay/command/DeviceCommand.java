/*
 * Builds HTTP requests for a media-receiver control protocol from a command path, a request type
 * and a parameter map that subclasses fill. getCommandString renders raw HTTP/1.1 text through
 * constructCommand. getRequest and postRequest build Apache HttpClient objects and return null
 * unless requestType matches their method. Parameters go into a URL query string for GET, or when
 * parameterInHeader is set; otherwise they go into a POST body of "key: value" lines.
 */
package com.solvitor.airplay.command;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public abstract class DeviceCommand {
	private static Logger logger = Logger.getLogger(DeviceCommand.class.getName()); 
    
	/**
	 * These headers go on every request built below; the port header is added only when the port
	 * is positive.
	 */
	static public final String sessionIDName = "X-Linker-Session-ID";
    static public final String notficationServerPortName = "X-Linker-Notification-Port";
    static public final String contentTypeName = "Content-Type";

    /**
     * Being a HashMap, it emits parameters in hash order, not insertion order, and a repeated key
     * overwrites the earlier value.
     */
    private Map<String, String> parameterMap = new HashMap<String, String>();
    public String requestType = "POST";
    public String command = "";
    protected boolean parameterInHeader = false;
    public String contentType = null;

    protected void addParameter(String key, Object value) {
        // A null value throws NullPointerException. Boxed doubles are stored in Double.toString
        // form, so 1 becomes "1.0".
        parameterMap.put(key, value.toString());
    }

    /**
     * An empty map yields "". Otherwise it yields "?" followed by key=value pairs with URL-encoded
     * UTF-8 values; for example, {value: 1.0} gives "?value=1.0".
     */
    private String constructCommandParameter() {
        String parameterString = "";
        if (parameterMap.keySet().size() == 0) {
            parameterString = "";
        }
        else {
            parameterString = "?";
        }
        for (String key : parameterMap.keySet()) {
            try {
				// separate every parameter after the first one with '&'
				parameterString += (parameterString.length() > 1 ? "&" : "") + key + "=" + URLEncoder.encode(parameterMap.get(key),"utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e("device", "DeviceCommand error constructCommandParameter() ： "+e.toString());
			    logger.log(Level.SEVERE, e.getMessage(), e);
			    parameterString = "";				
			}
        }
        return parameterString;
    }

    /**
     * The command parameter shadows the field. Content-Length is the character count of
     * parameterString; for example, a stop command renders "POST /stop HTTP/1.1\nContent-Length:
     * 0\nUser-Agent: MediaControl/1.0\n".
     */
    protected String constructCommand(String command, String parameterString) {
        String requestURI = constructCommandParameter();

        String commandString = String.format(
                "%s /%s%s HTTP/1.1\n" + "Content-Length: %d\n" + "User-Agent: MediaControl/1.0\n", requestType,
                command, requestURI, parameterString != null ? parameterString.length() : 0);

        // The blank line and body are appended only when the body text is non-empty.
        if (parameterString != null && parameterString.length() != 0) {
            commandString += ("\n" + parameterString);
        }
        return commandString;
    }
    
    public  abstract String getCommandString();
   
    public HttpGet getRequest(String dstIP, String session_id, int notificationServerPort) {
        HttpGet request = null;
        // For any other request type the result stays null, so callers must choose between
        // getRequest and postRequest by requestType.
        if (requestType.compareTo("GET") == 0) {
            // For GET, parameters always travel in the URL.
            String uri = "http://" + dstIP + "/" + command + constructCommandParameter();
            request = new HttpGet(uri);
            request.addHeader(sessionIDName, session_id);
            if (notificationServerPort > 0)
                request.addHeader(notficationServerPortName, String.valueOf(notificationServerPort));
            if (contentType != null)
                request.addHeader(contentTypeName, contentType);
        }

        return request;

    }

    public HttpPost postRequest(String dstIP, String session_id, int notificationServerPort) {
        HttpPost request = null;

        if (requestType.compareTo("POST") == 0) {
            String uri = "http://" + dstIP + "/" + command;
            if (parameterInHeader)
                uri += constructCommandParameter();
            Log.i("dev_send","--->post请求url : "+uri);
            request = new HttpPost(uri);
            

            request.addHeader(sessionIDName, session_id);
            if (notificationServerPort > 0)
                request.addHeader(notficationServerPortName, String.valueOf(notificationServerPort));
            if (contentType != null)
                request.addHeader(contentTypeName, contentType);

            if (!parameterInHeader) {
                List<NameValuePair> parameter = null;

                // The parameter list is never filled and only marks that at least one parameter
                // exists; for example, {DeviceName: TV} gives the body "\nDeviceName: TV\n", with
                // values not URL-encoded.
                int parameterSize = parameterMap.keySet().size();
                String contentString="\n";
                if (parameterSize > 0) {
                    parameter = new ArrayList<NameValuePair>(parameterSize);
                    for (String key : parameterMap.keySet()) {
                    	contentString += key +": " + parameterMap.get(key)+"\n";
                    }
                }
                Log.i("dev_send","--->post请求参数 : "+contentString);
                try {
                    // With no parameters the POST is sent without an entity.
                    if (parameter != null) {
                    	
                    	StringEntity entity = new StringEntity(contentString,"UTF-8");
                    	request.setEntity(entity);
                    	
                    }
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                	Log.e("device", "DeviceCommand error postRequest() : "+e.toString());
                    e.printStackTrace();
                    // A charset failure discards the whole request, and null is returned.
                    request = null;
                }
            }
        }
        return request;
    }
}
