/*
 * Verifies a fingerprint from inside a web page. With Nip set to "-", the applet only reports the
 * machine's MAC address to the page's JavaScript. Given an identifier instead, it makes sure a
 * local helper executable exists, downloading it once, and runs it to capture a template into a
 * data file. It then reads that file and posts the padded identifier plus the template to a remote
 * script. The reply's leading digits are compared with the identifier, and the page receives "AC"
 * or "WA" through finger_match. The fields aux_template, ne, ne2 and salida carry state between
 * init and the private methods, so lee_archivo must run before the template is sliced, and
 * comprueba_huella only after salida is built.
 */
package comprobacion;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import netscape.javascript.JSObject;

public class comprobacionhna extends Applet {

	/**
	 * Accumulates the raw file contents. lee_archivo appends to it, so it starts empty and is read
	 * only after that one call.
	 */
	String aux_template="";
	String salida="";
	/**
	 * Receives the 940 template characters from positions 4 to 943 of the file contents, each cut
	 * to its low byte.
	 */
	byte [] template_socket=new byte[940];
	byte [] ne_socket=new byte[11];
	byte n_opcion=6;
	byte val_final=0;
	byte [] salida_byte;
        /**
         * ne is the identifier as passed in, later trimmed and zero-padded. ne2 keeps the trimmed,
         * unpadded copy that the server reply is checked against.
         */
        String ne;
        String ne2;
        JSObject win;

	@Override
	public void init() {

            win = JSObject.getWindow(this);
            ne = getParameter("Nip");


            // The value "-" selects MAC mode: only the address string, or "-" when none can be
            // read, goes to this_is_mac, and nothing else runs.
            if (ne.equals("-")) {
                win.call("this_is_mac", new String[] {get_mac_adress()});
            } else {

                try {
                    // Download errors are shown but not rethrown, so execution still goes on to
                    // run the helper below.
                    set_instalation();
                } catch (MalformedURLException ex) {
                    Logger.getLogger(comprobacionhna.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "Error de malformacion en la descarga");
                } catch (IOException ex) {
                    Logger.getLogger(comprobacionhna.class.getName()).log(Level.SEVERE, null, ex);
                    JOptionPane.showMessageDialog(this, "Error al generar el archivo");
                }


                try {

                        System.out.println((byte)0xe6);

                        // The helper has to be in place before this call. Its output is drained
                        // line by line until the stream ends, so the data file is read only after
                        // that.
                        Process p = Runtime.getRuntime().exec("c:/SYS/MEM/hna.exe 3");
                        InputStream is = p.getInputStream();
                        BufferedReader br = new BufferedReader( new InputStreamReader(is));
                        String aux = br.readLine();
                        while (aux != null)
                        {
                                System.out.println(aux);
                                aux = br.readLine();
                        }

                        lee_archivo();

                        ne=ne.trim();

                        int max=-1;

                        // Copies indices 4 to 943 while max tracks the largest character code. A
                        // file shorter than 944 characters makes charAt throw, which the catch
                        // below turns into "WA".
                        for (int i=4;i<944;i++)	{
                            max  = max < aux_template.charAt(i)?aux_template.charAt(i):max;
                            template_socket[i-4]=(byte)aux_template.charAt(i);
                        }

                        // Characters above 255 mean no fingerprint data was captured
                        if (max>255){
                            JOptionPane.showMessageDialog(null,"Fue cerrada la ventana sin escanear");
                            win.call("finger_match",new String[] {"WA"});
                            return;
                        }

                        ne2=ne;

                        // Left-pads with zeros to 11 characters, e.g. "12345678" becomes
                        // "00012345678". Longer identifiers stay unchanged, and only their first
                        // 11 characters go into ne_socket.
                        while (ne.length()<11)
                                ne="0"+ne;

                        for (int i=0;i<11;i++)
                                ne_socket[i]=(byte)ne.charAt(i);

                        // The request body is the padded identifier followed by the same 940
                        // template characters, 951 characters when the identifier has at most 11.
                        salida=ne+aux_template.substring(4,944);

                        salida_byte=new byte[salida.length()];
                        for (int i=0;i<salida.length();i++){
                             salida_byte[i]=(byte)salida.charAt(i);
                        }
                        comprueba_huella();
                } catch (Exception e) {
                    // Any other failure, including a template slice out of range, reports "WA" to
                    // the page.
                    Logger.getLogger(comprobacionhna.class.getName()).log(Level.SEVERE, null, e);
                    win.call("finger_match",new String[] {"WA"});
                }
                
            }
        }

	/**
	 * Appends the whole data file to aux_template. On a read error the exception is only printed,
	 * leaving whatever was read so far.
	 */
	private void lee_archivo()
	 {
		   File archivo = null;
		   FileReader fr = null;
		   BufferedReader br = null;

		   try {
			 // Apertura del fichero y creacion de BufferedReader; se lee caracter
			 // a caracter para no perder los saltos de linea de la huella.
			 archivo = new File ("c:/SYS/MEM/hna.dat");
			 fr = new FileReader (archivo);
			 br = new BufferedReader(fr);

			 // Lectura del fichero
			 int c;
			 while((c=br.read())!=-1){
				 aux_template+=(char)c;
			 }
			 System.out.println(aux_template);

			}
		   catch(Exception e){
			  e.printStackTrace();
		   }finally{
			  // En el finally cerramos el fichero, para asegurarnos
			  // que se cierra tanto si todo va bien como si salta 
			  // una excepcion.
			  try{                    
				 if( null != fr ){   
					fr.close();     
				 }                  
			  }catch (Exception e2){ 
				 e2.printStackTrace();
			  }
		   }
	 }

	/**
	 * Posts salida as the form field app and reads one reply line. A missing line, or one under 30
	 * characters, gives "WA". Otherwise the run of leading digits must equal ne2 exactly, and ne2
	 * must be at least 8 characters long, for "AC". E.g. a reply starting "12345678 " with ne2
	 * "12345678" gives "AC", while ne2 "1234567" with matching digits still gives "WA".
	 */
	private void comprueba_huella() {

          try {
                URL url = new URL("http://socketserver.example/SocketSender/socketsender.php?");
                URLConnection urlConn = url.openConnection();
                urlConn.setDoInput (true);
                urlConn.setDoOutput (true);
                urlConn.setUseCaches (false);
                urlConn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");

                DataOutputStream dos = new DataOutputStream(urlConn.getOutputStream());

                // Encoding escapes the template's arbitrary characters so the form body can be
                // parsed as one field.
                String message = "app=" + URLEncoder.encode(salida);

                dos.writeBytes(message);
                dos.flush();
                dos.close();

                DataInputStream dis = new DataInputStream(urlConn.getInputStream());
                String s = dis.readLine();
                dis.close();

                int i=0;
                String auxiliar="";

                if (s == null || s.length()<30)
                    win.call("finger_match",new String[] {"WA"});
                else{
                    while (i<s.length() && s.charAt(i)>='0' && s.charAt(i)<='9')
                    {
                        auxiliar+=String.valueOf(s.charAt(i));
                        i++;
                    }
                    if (auxiliar.equals(ne2) && ne2.length()>=8)
                        win.call("finger_match",new String[] {"AC"});
                    else
                        win.call("finger_match",new String[] {"WA"});
                }                    
            } catch(MalformedURLException mue) {
                // Connection errors only show a dialog; finger_match is not called in these cases.
                JOptionPane.showMessageDialog(null, mue.getMessage());
            } catch(IOException ioe) {
                JOptionPane.showMessageDialog(null, ioe.getMessage());
            }
        }

        /**
         * Downloads the helper only when it is missing, copying in 1024-byte chunks. If the copy
         * fails, the partial file is closed and deleted so the next run downloads again, and the
         * error is rethrown. The input stream is closed in every case.
         */
        private void set_instalation() throws MalformedURLException, IOException{

            String sFichero = "c:/SYS/MEM/hna.exe";
            File fichero = new File(sFichero);
            if (!fichero.exists()) {
                    BufferedInputStream in = new BufferedInputStream(new URL("http://socketserver.example/SocketSender/hna.exe").openStream());
                    FileOutputStream fos = new FileOutputStream(sFichero);
                    BufferedOutputStream bout = new BufferedOutputStream(fos,1024);
                    byte[] data = new byte[1024];
                    int x=0;
                    try {
                        while((x=in.read(data,0,1024))>=0){
                                bout.write(data,0,x);
                        }
                        bout.close();
                    } catch (IOException e) {
                        fos.close();
                        fichero.delete();
                        throw e;
                    } finally {
                        in.close();
                    }
            }
        }

        /**
         * Formats the interface bound to the local host name as uppercase hex pairs joined by
         * dashes, e.g. 00-1A-2B-3C-4D-5E. Returns "-" when no interface or hardware address is
         * found or the lookup fails.
         */
        private String get_mac_adress(){
            String mac_adress="";
            try
            {
              InetAddress adress = InetAddress.getLocalHost();
              NetworkInterface ni = NetworkInterface.getByInetAddress(adress);

              if (ni == null)
                  return "-";

              byte[] mac = ni.getHardwareAddress();

              if (mac == null)
                  return "-";
              
              for (int i = 0; i < mac.length; i++)
              {
                if (i > 0) {
                    mac_adress += "-";
                }
                // Bytes are signed. Values 0 to 15 get a leading zero, so 10 prints "0a", and
                // negatives are shifted by 256, so -1 becomes 255 and prints "ff".
                if ((mac[i] <= 15) && (mac[i] >= 0))
                  mac_adress += "0" + (mac[i] >= 0 ? Integer.toHexString(mac[i]) : Integer.toHexString(256 + mac[i]));
                else {
                  mac_adress += "" + (mac[i] >= 0 ? Integer.toHexString(mac[i]) : Integer.toHexString(256 + mac[i]));
                }
              }
              mac_adress=mac_adress.toUpperCase();
            }
            catch (UnknownHostException e) {
                return "-";
            } catch (SocketException e){
                return "-";
            }
            return mac_adress;
        }
}
