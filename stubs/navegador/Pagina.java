/*
 * Stand-in de la pagina web que incrusta el applet con el plug-in Java del navegador:
 * le da el parametro Nip, es su ventana (JSObject.getWindow) y escribe cada llamada
 * a sus funciones JavaScript como funcion(valor).
 * Uso: java navegador.Pagina NIP   (NIP "-" pide la MAC de este PC)
 */
package navegador;

import comprobacion.comprobacionhna;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import netscape.javascript.JSObject;

public class Pagina extends JSObject implements AppletStub {

    private final String nip;

    public Pagina(String nip) {
        this.nip = nip;
    }

    public static void main(String[] args) {
        comprobacionhna applet = new comprobacionhna();
        applet.setStub(new Pagina(args[0]));
        applet.init();
    }

    @Override
    public Object call(String funcion, Object[] argumentos) {
        System.out.println(funcion + "(" + argumentos[0] + ")");
        return null;
    }

    @Override
    public String getParameter(String nombre) {
        return "Nip".equals(nombre) ? nip : null;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public URL getDocumentBase() {
        return null;
    }

    @Override
    public URL getCodeBase() {
        return null;
    }

    @Override
    public AppletContext getAppletContext() {
        return null;
    }

    @Override
    public void appletResize(int ancho, int alto) {
    }
}
