/*
 * Stand-in del JSObject del plug-in Java del navegador (el anfitrion del applet).
 * La ventana de la pagina es el ultimo JSObject creado: aqui, la pagina de prueba
 * navegador.Pagina.
 */
package netscape.javascript;

import java.applet.Applet;

public abstract class JSObject {

    private static JSObject ventana;

    protected JSObject() {
        ventana = this;
    }

    public static JSObject getWindow(Applet applet) {
        return ventana;
    }

    public abstract Object call(String funcion, Object[] argumentos);
}
