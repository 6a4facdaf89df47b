/*
 * Posts a list of parameters as an HTML form to the server and returns the body of its answer.
 * The server address is one setting: the system property "xiot.server", by default this machine.
 */
package proyecto.xiot.BD;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import proyecto.xiot.Class.Parameter;

public class Connection {

    public static String server() {
        return System.getProperty("xiot.server", "http://localhost:8080/");
    }

    /**
     * Returns the body of the answer to the form posted at the server address plus name, or null
     * when the server gives no answer or an error status.
     */
    public static String queryPost(List<Parameter> params, String name) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Parameter param : params) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.getnombre(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getvalor() == null ? "" : param.getvalor(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(server() + name).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
