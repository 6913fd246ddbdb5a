package dalberia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.swing.JProgressBar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DalbeRiaTest {

    private static HttpServer servidor;
    private static String endereco;

    @BeforeClass
    public static void iniciaServidor() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        servidor.createContext("/", troca -> {
            if (troca.getRequestURI().getPath().equals("/versao.txt")) {
                byte[] conteudo = "2\n".getBytes();
                troca.sendResponseHeaders(200, conteudo.length);
                troca.getResponseBody().write(conteudo);
            } else {
                troca.sendResponseHeaders(404, -1);
            }
            troca.close();
        });
        servidor.start();
        endereco = "http://localhost:" + servidor.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void paraServidor() {
        servidor.stop(0);
    }

    @Test
    public void downloadSalvaArquivoServidoEMoveBarra() throws IOException {
        JProgressBar bar = new JProgressBar();
        FileDownload.setProgressBar(bar);
        File baixado = new File("versao.txt");
        try {
            FileDownload.download(endereco + "versao.txt");
            assertEquals("2\n", new String(Files.readAllBytes(baixado.toPath())));
            assertEquals(100, bar.getValue());
            assertEquals(2, DalbeRia.verificaVersao("versao.txt"));
        } finally {
            baixado.delete();
        }
    }

    @Test
    public void downloadDeArquivoInexistenteNaoGravaNada() {
        FileDownload.setProgressBar(new JProgressBar());
        FileDownload.download(endereco + "inexistente.txt");
        assertFalse(new File("inexistente.txt").exists());
    }
}
