package comprobacion;

import static org.junit.Assert.assertTrue;

import navegador.Pagina;
import org.junit.Test;

public class comprobacionhnaTest {

    private String llamada;

    /** Abre el applet en la pagina con el Nip dado y devuelve la llamada que recibe la pagina. */
    private String abre(String nip) {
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

    @Test
    public void nipGuionDaLaMacDeEstePc() {
        String mac = abre("-");
        assertTrue(mac, mac.matches("this_is_mac\\((-|[0-9A-F]{2}(-[0-9A-F]{2}){5})\\)"));
    }
}
