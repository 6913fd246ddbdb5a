/*
 * Streams the resource at a URL into a file in the working directory, named after the last segment
 * of the URL path, and moves a shared progress bar from 0 toward 100 as bytes arrive. The bar must
 * be set through setProgressBar before download runs. I/O failures are printed to standard error,
 * not thrown.
 */
package dalberia;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JProgressBar;

public class FileDownload {

    private static JProgressBar barra;

    public static void setProgressBar(JProgressBar bar) {
        barra = bar;
    }

    public static void download(String url) {
        try {
            URL endereco = new URL(url);
            // For the path /files/versao.txt, lastIndexOf('/') is 6, so the file name is
            // versao.txt.
            String nome = endereco.getPath().substring(endereco.getPath().lastIndexOf('/') + 1);
            URLConnection conexao = endereco.openConnection();
            InputStream entrada = conexao.getInputStream();
            long tamanho = conexao.getContentLengthLong();
            FileOutputStream saida = new FileOutputStream(nome);
            byte[] buffer = new byte[8192];
            long lidos = 0;
            int n;
            barra.setValue(0);
            while ((n = entrada.read(buffer)) != -1) {
                saida.write(buffer, 0, n);
                lidos += n;
                // Percent of the declared content length: 4096 of 8192 bytes read gives 50.
                barra.setValue((int) (lidos * 100 / tamanho));
            }
            saida.close();
            entrada.close();
        } catch (IOException e) {
            System.err.printf("Erro no download do arquivo: %s.\n", e.getMessage());
        }
    }
}
