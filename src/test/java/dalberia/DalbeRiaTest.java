/*
 * Tests the downloader and the updater main class against a local HTTP server that serves files
 * from stubs/servidor. The server starts once for the class, and its base URL sits in a static
 * field used by both tests. The second test copies the settings from navegador into a temp folder,
 * pointed at this server. It then runs the updater twice in child JVMs: first to install an
 * update, then to launch the installed program.
 */
package dalberia;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DalbeRiaTest {

    private static String endereco;

    // Serve stubs/servidor
    @BeforeClass
    public static void iniciaServidor() throws IOException {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        servidor.createContext("/", troca -> {
            Path arquivo = Paths.get("stubs/servidor" + troca.getRequestURI().getPath());
            if (Files.isRegularFile(arquivo)) {
                troca.sendResponseHeaders(200, Files.size(arquivo));
                Files.copy(arquivo, troca.getResponseBody());
            } else {
                troca.sendResponseHeaders(404, -1);
            }
            troca.close();
        });
        servidor.start();
        endereco = "http://localhost:" + servidor.getAddress().getPort() + "/";
    }

    @Test
    public void downloadGravaArquivoServidoEMoveBarra() throws IOException {
        JProgressBar bar = new JProgressBar();
        FileDownload.setProgressBar(bar);
        try {
            FileDownload.download(endereco + "versao.txt");
            assertEquals(100, bar.getValue());
            assertEquals(2, DalbeRia.verificaVersao("versao.txt"));
        } finally {
            Files.deleteIfExists(Paths.get("versao.txt"));
        }
        // A 404 makes getInputStream throw before the output file is opened, so no file is left
        // behind.
        FileDownload.download(endereco + "inexistente.txt");
        assertFalse(Files.exists(Paths.get("inexistente.txt")));
    }

    @Test
    public void mainInstalaAtualizacaoEDepoisExecutaNavegador() throws Exception {
        // Os ajustes de navegador/, com este servidor
        Path pasta = Files.createTempDirectory("navegador");
        for (String nome : new String[] {"url_versao.txt", "url_arquivo.txt", "comando_instalar.txt", "comando_executar.txt"}) {
            String ajuste = Files.readString(Paths.get("navegador", nome));
            // The stored settings name port 8000, so they are rewritten to this server's real base
            // URL.
            Files.writeString(pasta.resolve(nome), ajuste.replace("http://localhost:8000/", endereco));
        }
        Files.writeString(pasta.resolve("versao_instalada.txt"), "1");

        // Atualizacao disponivel: responde Sim (Enter) ate o updater sair
        Process updater = executa(pasta);
        Robot robo = new Robot();
        // Presses Enter every half second, up to 120 times (about a minute), until the child
        // process exits.
        for (int i = 0; i < 120 && !updater.waitFor(500, TimeUnit.MILLISECONDS); i++) {
            robo.keyPress(KeyEvent.VK_ENTER);
            robo.keyRelease(KeyEvent.VK_ENTER);
        }
        assertEquals(0, updater.exitValue());
        assertTrue(Files.readString(pasta.resolve("saida.log")).contains("Versao Instalada: 1   versao Nova:2"));
        assertEquals("2", Files.readString(pasta.resolve("versao_instalada.txt")));

        // Versao em dia: executa o navegador instalado
        updater = executa(pasta);
        assertTrue(updater.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, updater.exitValue());
        // The launched program may write its log after the updater exits, so this polls up to 50
        // times at 100 ms.
        for (int i = 0; i < 50 && !Files.exists(pasta.resolve("navegador.log")); i++) {
            Thread.sleep(100);
        }
        assertTrue(Files.exists(pasta.resolve("navegador.log")));
    }

    private static Process executa(Path pasta) throws IOException {
        // Runs DalbeRia in a new JVM with this test's classpath, using the temp folder as working
        // directory and sending both output streams to saida.log.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "dalberia.DalbeRia").directory(pasta.toFile())
                .redirectErrorStream(true).redirectOutput(pasta.resolve("saida.log").toFile()).start();
    }
}
