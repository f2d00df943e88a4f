/*
 * Starts and stops small web servers that serve a local directory on the given network address's
 * host. Running servers are kept in a map keyed by each directory's absolute path, so that
 * stopService can later find and stop them.
 */
package com.solvitor.lplay.streaming;

import com.solvitor.httpd.SimpleWebServer;
import com.solvitor.httpd.SupportPortManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class StreamingServer {
    private Map<String, SimpleWebServer> serverList = new HashMap<>();

    public String startService(File rootDir, InetAddress wifi)
    {
        String rootUrl=null;
        // Returns null without starting anything when the address or directory is missing, or when
        // the path is not a directory.
        if(wifi!=null&&rootDir!=null&&rootDir.isDirectory())
        {
            String host=wifi.getHostAddress();
            SimpleWebServer server=serverList.get(rootDir.getAbsolutePath());
            int port=SupportPortManager.getNextPort();
            // An existing server for the same path is stopped and dropped, so this call starts a
            // new server on a newly taken port.
            if(server!=null&&server.getRootDir().equals(rootDir.getAbsolutePath())){
                stopService(rootDir);
                server=null;
            }
            if(server==null){
                server=new SimpleWebServer(host,port,rootDir,true);
            }
            server.enableDirListing(false);
            try {
                server.start();
                serverList.put(rootDir.getAbsolutePath(), server);
            } catch (IOException e) {
                e.printStackTrace();
                serverList.remove(rootDir.getAbsolutePath());
                return rootUrl;
            }
            rootUrl=server.getRootUrl();
        }

        return rootUrl;
    }

    public void stopService(File rootDir) {
        SimpleWebServer server = serverList.get(rootDir.getAbsolutePath());
        if (server != null) {
            server.stop();
            serverList.remove(rootDir.getAbsolutePath());
        }
    }
}
