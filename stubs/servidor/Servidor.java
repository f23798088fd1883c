/*
 * Stand-in del servidor de verificacion socketserver.example (socketsender.php y la
 * comparacion de huellas que hay detras), sobre com.sun.net.httpserver del JDK.
 * GET /SocketSender/hna.exe sirve el lector de prueba; POST /SocketSender/socketsender.php
 * toma el campo app (Nip de 11 y plantilla de 940) y busca la plantilla entre las inscritas
 * (archivos con el Nip por nombre): la que coincide en mas posiciones, si coinciden 9 de 10.
 * Su main arranca el servidor en el puerto -Dhttp.proxyPort con -Dinscritos=CARPETA y
 * -Dlector=HNA_EXE, abre la pagina de prueba con el Nip dado y lo para al terminar.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import navegador.Pagina;

public class Servidor {

    public static void main(String[] args) throws IOException {
        HttpServer servidor = arranca(Integer.getInteger("http.proxyPort"),
                new File(System.getProperty("inscritos")), new File(System.getProperty("lector")));
        Pagina.main(args);
        servidor.stop(0);
    }

    public static HttpServer arranca(int puerto, File inscritos, File lector) throws IOException {
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
        servidor.createContext("/SocketSender/hna.exe",
                ex -> responde(ex, Files.readAllBytes(lector.toPath())));
        servidor.createContext("/SocketSender/socketsender.php", ex -> {
            String app = URLDecoder.decode(
                    new BufferedReader(new InputStreamReader(ex.getRequestBody())).readLine().substring(4));
            responde(ex, (identifica(app.substring(11), inscritos) + "\n").getBytes());
        });
        servidor.start();
        return servidor;
    }

    private static String identifica(String plantilla, File inscritos) throws IOException {
        String nip = null;
        int maximo = 0;
        for (File inscrito : inscritos.listFiles()) {
            String otra = new String(Files.readAllBytes(inscrito.toPath())).trim();
            int iguales = 0;
            for (int i = 0; i < otra.length() && i < plantilla.length(); i++) {
                if (otra.charAt(i) == plantilla.charAt(i))
                    iguales++;
            }
            if (iguales > maximo) {
                maximo = iguales;
                nip = inscrito.getName();
            }
        }
        if (maximo * 10 < plantilla.length() * 9)
            return "sin coincidencia";
        return nip + " coincide en " + maximo + " de " + plantilla.length() + " posiciones";
    }

    private static void responde(HttpExchange ex, byte[] cuerpo) throws IOException {
        ex.sendResponseHeaders(200, cuerpo.length);
        ex.getResponseBody().write(cuerpo);
        ex.close();
    }
}
