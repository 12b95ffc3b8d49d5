/*
 * JPA entity for table estacionamento_configuracoes, marked @Auditavel and second-level cacheable,
 * holding parking settings: three logo images with media types, parking code and name, a seal
 * password, lost-ticket policy and value, a linked parking rule, and ticket text. Several getters
 * return defaults for null fields without storing them. Setting the ticket text runs it through
 * formataTextoTicket, which trims each line and centres it in 36-column rows, splitting longer
 * lines, so the stored value is the formatted form and getTextoTicket returns it as stored.
 */
package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.jpa.annotations.Auditavel;

import java.math.BigDecimal;

import javax.persistence.Cacheable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "estacionamento_configuracoes")
@Auditavel
@Cacheable(true)
public class ConfiguracoesEstacionamento extends BaseModel{
    
    /**
     * No generator: the caller must set the id before persisting.
     */
    @Id
    private Long id;
    
    /**
     * Each logo is a byte array stored through Hibernate's BinaryType, with its media type held in
     * a separate string field.
     */
    @Lob
    @Type(type="org.hibernate.type.BinaryType")
    private byte[] logotipo;
    
    private String logotipoMediaType;
    
    @Lob
    @Type(type="org.hibernate.type.BinaryType")
    private byte[] logoTelaInicial;
    
    private String logoTelaInicialMediaType;
    
    @Lob
    @Type(type="org.hibernate.type.BinaryType")
    private byte[] logoTelaPagamento;
    
    private String logoTelaPagamentoMediaType;

    private Integer codigoEstacionamento;
    
    private String nomeEstacionamento;
    
    private String senhaSelo;
    
    @Enumerated(EnumType.STRING)
    private TipoTicketPerdido tipoTicketPerdido;
    
    @ManyToOne(cascade = CascadeType.REFRESH, fetch = FetchType.EAGER)
    @JoinColumn(name = "id_regra_estacionamento")
    private RegraEstacionamento regraEstacionamento;
    
    private BigDecimal valorTicketPerdido;

    @Type(type = "org.hibernate.type.TextType")
    private String textoTicket;
    
    public enum TipoTicketPerdido {
        VALOR,
        HORA
    }
    
    /**
     * Static constants are not persisted; they fix the ticket row width at 36 columns and the
     * separator used to split and join lines.
     */
    private static final int MAX_CARACTERS_ROW = 36;
    private static final String QUEBRA_DE_LINHA = "\n";

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte[] getLogotipo() {
        return logotipo;
    }

    public void setLogotipo(byte[] logotipo) {
        this.logotipo = logotipo;
    }

    public String getLogotipoMediaType() {
        return logotipoMediaType;
    }

    public void setLogotipoMediaType(String logotipoMediaType) {
        this.logotipoMediaType = logotipoMediaType;
    }    

    public byte[] getLogoTelaInicial() {
        return logoTelaInicial;
    }

    public void setLogoTelaInicial(byte[] logoTelaInicial) {
        this.logoTelaInicial = logoTelaInicial;
    }

    public String getLogoTelaInicialMediaType() {
        return logoTelaInicialMediaType;
    }

    public void setLogoTelaInicialMediaType(String logoTelaInicialMediaType) {
        this.logoTelaInicialMediaType = logoTelaInicialMediaType;
    }

    public byte[] getLogoTelaPagamento() {
        return logoTelaPagamento;
    }

    public void setLogoTelaPagamento(byte[] logoTelaPagamento) {
        this.logoTelaPagamento = logoTelaPagamento;
    }

    public String getLogoTelaPagamentoMediaType() {
        return logoTelaPagamentoMediaType;
    }

    public void setLogoTelaPagamentoMediaType(String logoTelaPagamentoMediaType) {
        this.logoTelaPagamentoMediaType = logoTelaPagamentoMediaType;
    }

    /**
     * Returns 0 for a null code without storing it, so the field stays null until set;
     * getTipoTicketPerdido and getValorTicketPerdido likewise return VALOR and BigDecimal.ZERO.
     */
    public Integer getCodigoEstacionamento() {
        if(codigoEstacionamento == null) {
            return 0;
        }
        return codigoEstacionamento;
    }

    public void setCodigoEstacionamento(Integer codigoEstacionamento) {
        this.codigoEstacionamento = codigoEstacionamento;
    }

    public TipoTicketPerdido getTipoTicketPerdido() {
        if(tipoTicketPerdido == null) {
            return TipoTicketPerdido.VALOR;
        }
        return tipoTicketPerdido;
    }

    public void setTipoTicketPerdido(TipoTicketPerdido tipoTicketPerdido) {
        this.tipoTicketPerdido = tipoTicketPerdido;
    }

    public RegraEstacionamento getRegraEstacionamento() {
        return regraEstacionamento;
    }

    public void setRegraEstacionamento(RegraEstacionamento regraEstacionamento) {
        this.regraEstacionamento = regraEstacionamento;
    }

    public BigDecimal getValorTicketPerdido() {
        if(valorTicketPerdido == null) {
            return BigDecimal.ZERO;
        }
        return valorTicketPerdido;
    }

    public void setValorTicketPerdido(BigDecimal valorTicketPerdido) {
        this.valorTicketPerdido = valorTicketPerdido;
    }

    public String getNomeEstacionamento() {
        return nomeEstacionamento;
    }

    public void setNomeEstacionamento(String nomeEstacionamento) {
        this.nomeEstacionamento = nomeEstacionamento;
    }

    public String getSenhaSelo() {
        return senhaSelo;
    }

    public void setSenhaSelo(String senhaSelo) {
        this.senhaSelo = senhaSelo;
    }

    public String getTextoTicket() {
        return textoTicket;
    }

    /**
     * Stores only the formatted text; a null argument fails with a NullPointerException at
     * texto.replace. Because JPA fills the field directly on load, text read from the database is
     * not formatted again.
     */
    public void setTextoTicket(String textoTicket) {
        this.textoTicket = formataTextoTicket(textoTicket);
    }

    // Centraliza cada linha do texto em colunas de MAX_CARACTERS_ROW caracteres, quebrando as linhas maiores
    private String formataTextoTicket(String texto) {
        String textoFormatado = "";
        String auxLinha = "";
        String linhaParcial = "";
        // Removing carriage returns lets CRLF and LF input split the same way.
        texto = texto.replace("\r", "");
        // String.split drops trailing empty strings, so blank lines at the end vanish, while blank
        // or whitespace-only lines in between become 36 spaces after centring.
        String[] linhas = texto.split(QUEBRA_DE_LINHA);
        for(int i = 0; i < linhas.length; i++ ) {
            String linha = linhas[i].trim();
            if(linha.length() > MAX_CARACTERS_ROW) {
                // Example: an 80-character line gives (80-1)/36 = 2, producing three chunks of 36, 36
                // and 8 characters, each centred on its own row.
                int qtdeLinhasEmUma = (linha.length()-1)/MAX_CARACTERS_ROW;
                for(int j = 0; j <= qtdeLinhasEmUma; j++) {
                    auxLinha = "";
                    // For every chunk except the last, the end index works out to (j+1)*36; the
                    // last chunk runs to the end of the line.
                    linhaParcial = linha.substring(j * MAX_CARACTERS_ROW, j != qtdeLinhasEmUma ? (j * MAX_CARACTERS_ROW == 0 ? MAX_CARACTERS_ROW:(j * MAX_CARACTERS_ROW)+MAX_CARACTERS_ROW) : linha.length());
                    // Integer halving pads both sides equally, so an odd-length chunk ends one
                    // column short.
                    auxLinha += formatarEspacamento((MAX_CARACTERS_ROW-linhaParcial.length())/2);
                    auxLinha += linhaParcial;
                    auxLinha += formatarEspacamento((MAX_CARACTERS_ROW-linhaParcial.length())/2);
                    textoFormatado += auxLinha;
                    // Brings the row to exactly 36 characters: a 7-character line gets 14+7+14 =
                    // 35, so one space is appended; for even lengths 36 minus the row length is 0
                    // and nothing is added.
                    if((MAX_CARACTERS_ROW - auxLinha.length()%2) != 0) {
                        textoFormatado += formatarEspacamento((MAX_CARACTERS_ROW - auxLinha.length()));
                    }
                    // A newline follows every row except the final row of the final line, so the
                    // result has no trailing newline.
                    if(j < qtdeLinhasEmUma || i < linhas.length - 1) {
                        textoFormatado += QUEBRA_DE_LINHA;
                    }
                }
            } else {
                int tamTexto = linha.length();
                if(tamTexto == 1 && linha.startsWith(QUEBRA_DE_LINHA)) { 
                    textoFormatado += linha;
                } else {
                    auxLinha = "";
                    // Lines of up to 36 characters are centred in a single row the same way, e.g.
                    // a 30-character line gets 3 spaces on each side.
                    auxLinha += formatarEspacamento((MAX_CARACTERS_ROW-linha.length())/2);
                    auxLinha += linha;
                    auxLinha += formatarEspacamento((MAX_CARACTERS_ROW-linha.length())/2);
                    textoFormatado += auxLinha;
                    if((MAX_CARACTERS_ROW - auxLinha.length()%2) != 0) {
                        textoFormatado += formatarEspacamento((MAX_CARACTERS_ROW - auxLinha.length()));
                    }
                    if(i < linhas.length - 1) {
                        textoFormatado += QUEBRA_DE_LINHA;
                    }
                }
            }
        }
        return textoFormatado;
    }
    
    /**
     * Builds a string of the given number of spaces; zero or a negative count yields an empty
     * string.
     */
    private String formatarEspacamento(int tamanho) {
        String espaco = "";
        for(int i = 0; i < tamanho; i++) {
            espaco += " ";     
        }
        return espaco;
    }
    
}
