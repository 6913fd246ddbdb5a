/*
 * Checks for a newer version of a program, then launches it. A window shows a progress bar shared
 * with FileDownload while the URL read from url_versao.txt is passed to FileDownload.download.
 * Then the integers in versao.txt and versao_instalada.txt are compared. On a newer version that
 * the user accepts, it downloads the update, records the version, runs the install command and
 * exits; otherwise it runs the launch command and exits.
 */
package dalberia;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

public class DalbeRia {


    /**
     * Yields -1 when the file cannot be opened, is empty (parseInt of null throws
     * NumberFormatException) or its first line is not an integer.
     */
    public static int verificaVersao(String nome) {
        int versao = -1;
        try {
            FileReader arqf = new FileReader(nome);
            BufferedReader lerArq = new BufferedReader(arqf);
            String linha = lerArq.readLine();
            versao = Integer.parseInt(linha);
            arqf.close();
        } catch (IOException | NumberFormatException e) {
            System.err.printf("Erro na abertura do arquivo: %s.\n", e.getMessage());
        }
        return versao;
    }

    /**
     * Gives "vazia" only when opening or reading fails; an empty file gives null instead.
     */
    public static String verificaURL(String nome) {
        String linha = "vazia";
        try {
            FileReader arqf = new FileReader(nome);
            BufferedReader lerArq = new BufferedReader(arqf);
            linha = lerArq.readLine();
            arqf.close();
        } catch (IOException e) {
            System.err.printf("Erro na abertura do arquivo: %s.\n", e.getMessage());
        }
        return linha;
    }
    
    public static void main(String[] args) throws IOException
    {
        // Verifica se existe atualizao de versao disponivel
        System.out.println("Updater...");

        // Cria um frame para fazer o download do arquivo de url com controle do progresso
        JFrame janela = new JFrame("Navegador PJE");
	JLabel label = new JLabel("Inicializando...");
        JProgressBar bar = new JProgressBar();
        bar.setStringPainted(true);
        // Registered before any download so FileDownload can report progress on it.
        FileDownload.setProgressBar(bar);
        janela.add(label, BorderLayout.NORTH);
	janela.add(bar, BorderLayout.SOUTH);
        janela.setSize(800, 100);
        janela.setVisible(true);

	String urlv = verificaURL("url_versao.txt");
	FileDownload.download(urlv);
        label.setText("Conferindo versao em " + urlv);

	int versaoNova = verificaVersao("versao.txt");
        int versaoInstalada = verificaVersao("versao_instalada.txt");

	System.out.println("Versao Instalada: " + versaoInstalada +  "   versao Nova:" + versaoNova);

        // With versao_instalada.txt missing, -1 < 4 offers the update; an unreadable versao.txt
        // gives -1, so no update is offered.
        if (versaoInstalada < versaoNova)
        {
	    String urla = verificaURL("url_arquivo.txt");
            label.setText("Existe uma atualizacao para o navegador disponivel em " + urla);
            int resposta = JOptionPane.showConfirmDialog(null, "Atualização disponível. Deseja baixar Atualização?", "Portal PJE", JOptionPane.YES_NO_OPTION);

            if (resposta == JOptionPane.YES_OPTION)
            {
                label.setText("Baixando atualização disponivel em " + urla);
		FileDownload.download(urla);
                // atualiza a versao_instalada
                FileWriter arq = new FileWriter("versao_instalada.txt");
                PrintWriter gravarArq = new PrintWriter(arq);
        	// Saving the new number makes the next run compare equal and skip the update.
        	gravarArq.printf("" + versaoNova);
        	arq.close();
                String executar = verificaURL("comando_instalar.txt");
                // Runtime.exec splits this line on whitespace into program and arguments.
                Runtime.getRuntime().exec(executar);
                // Exiting here skips the launch step; answering No falls through to it.
                System.exit(0);
            }
        }
        else
        {
            label.setText("Você já possui a versão mais nova");
        }

        // Executa o navegador
        label.setText("Executando o Navegador...");
            String executar = verificaURL("comando_executar.txt");
            Runtime.getRuntime().exec(executar);
        janela.dispose();
        System.exit(0);
        }
}
