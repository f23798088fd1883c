package comprobacion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import navegador.Pagina;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import servidor.Servidor;

/** Corre en target/pruebas, que hace de PC: el lector escribe c:/SYS/MEM/hna.dat con la huella del archivo "dedo". */
public class comprobacionhnaTest {

    /**
     * Relative to the working directory, so the tests only find the reader when run from the
     * expected depth.
     */
    private static final Path LECTOR = Paths.get("../../stubs/hna.exe");
    private static final Path INSTALADO = Paths.get("c:/SYS/MEM/hna.exe");

    private String llamada;

    @BeforeClass
    public static void arrancaServidor() throws IOException {
        Files.createDirectories(Paths.get("c:/SYS/MEM"));
        Path inscritos = Files.createDirectories(Paths.get("inscritos"));
        Files.write(inscritos.resolve("12345678"), huella('A'));
        Files.write(inscritos.resolve("87654321"), huella('B'));
        // Seven-digit name, used by the short-Nip case.
        Files.write(inscritos.resolve("1234567"), huella('D'));
        // Port 0 lets the system pick a free port; the real one is read back below.
        HttpServer servidor = Servidor.arranca(0, inscritos.toFile(), LECTOR.toFile());
        // With this proxy, the applet's plain http requests reach this server, which answers by
        // path alone.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + servidor.getAddress().getPort());
    }

    @Before
    public void instalaLector() throws IOException {
        // Runs before every test because descargaElLectorQueFalta deletes the installed copy.
        Files.copy(LECTOR, INSTALADO, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
    }

    /** 940 bytes que acaban en un salto de linea, que la lectura no debe perder. */
    private static byte[] huella(char dedo) {
        // 939 zero chars turned into the finger letter, plus the newline, make 940 bytes.
        return (new String(new char[939]).replace('\0', dedo) + "\n").getBytes();
    }

    /** Abre el applet en la pagina con el Nip dado y devuelve la llamada que recibe la pagina. */
    private String abre(String nip) {
        // Reset so a run where the page is never called returns null.
        llamada = null;
        comprobacionhna applet = new comprobacionhna();
        applet.setStub(new Pagina(nip) {
            @Override
            public Object call(String funcion, Object[] argumentos) {
                return llamada = funcion + "(" + argumentos[0] + ")";
            }
        });
        applet.init();
        return llamada;
    }

    /** Pone el dedo en el lector y abre el applet con el Nip. */
    private String escanea(char dedo, String nip) throws IOException {
        Files.write(Paths.get("dedo"), huella(dedo));
        return abre(nip);
    }

    @Test
    public void nipGuionDaLaMacDeEstePc() {
        String mac = abre("-");
        // Accepts "-" or six hyphen-separated uppercase hex pairs.
        assertTrue(mac, mac.matches("this_is_mac\\((-|[0-9A-F]{2}(-[0-9A-F]{2}){5})\\)"));
    }

    @Test
    public void huellaDelNipDaAC() throws IOException {
        assertEquals("finger_match(AC)", escanea('A', "12345678"));
    }

    @Test
    public void huellaQueNoEsDelNipODeNipCortoDaWA() throws IOException {
        assertEquals("de otro inscrito", "finger_match(WA)", escanea('B', "12345678"));
        assertEquals("no inscrita", "finger_match(WA)", escanea('C', "12345678"));
        assertEquals("Nip de menos de 8 cifras", "finger_match(WA)", escanea('D', "1234567"));
        // Ten zero bytes, far shorter than a real template.
        Files.write(Paths.get("dedo"), new byte[10]);
        assertEquals("huella corta", "finger_match(WA)", abre("12345678"));
    }

    @Test
    public void descargaElLectorQueFalta() throws IOException {
        Files.delete(INSTALADO);
        abre("12345678");
        assertArrayEquals(Files.readAllBytes(LECTOR), Files.readAllBytes(INSTALADO));
    }
}
