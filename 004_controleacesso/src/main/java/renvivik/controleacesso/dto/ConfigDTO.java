/*
 * Carries the parking settings, which are submitted as a multipart form and returned as JSON. Each
 * @FormParam setter binds one form part by name. The three logo uploads are read as octet-stream
 * parts into Arquivo values, while the remaining fields, including the Base64 logo strings, are
 * read as text and converted to the setter's parameter type. The getters of the Arquivo fields are
 * @JsonIgnore, so serialization emits the text fields and the Base64 variants but never the raw
 * uploads.
 */
package renvivik.controleacesso.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.ws.rs.FormParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.providers.multipart.PartType;

public class ConfigDTO {
    /**
     * Each logo can arrive in two forms: a binary part here or a Base64 string below. Nothing in
     * this class fills one from the other, so callers must handle whichever form was sent.
     */
    private Arquivo    logo, logoTelaInicial, logoTelaPagamento;
    private String     nomeEstacionamento;
    private String     codigoEstacionamento;
    private Long       codigoRegraEstacionamento;
    private String     tipoTicketPerdido;
    private BigDecimal valorTicketPerdido;
    private String     senhaSelo;
    private String    logoBase64;
    private String logoTelaInicialBase64;
    private String  logoTelaPagamentoBase64;
    private String      textoTicket;

    @JsonIgnore
    public Arquivo getLogo() {
        return logo;
    }

    @JsonIgnore
    public Arquivo getLogoTelaInicial() {
        return logoTelaInicial;
    }

    @JsonIgnore
    public Arquivo getLogoTelaPagamento() {
        return logoTelaPagamento;
    }

    /**
     * The part name must match the form field name exactly; a request without this part leaves the
     * field null.
     */
    @FormParam("logo")
    @PartType(MediaType.APPLICATION_OCTET_STREAM)
    public void setLogo(Arquivo data) {
        this.logo = data;
    }

    @FormParam("logoTelaInicial")
    @PartType(MediaType.APPLICATION_OCTET_STREAM)
    public void setLogoTelaInicial(Arquivo data) {
        this.logoTelaInicial = data;
    }

    @FormParam("logoTelaPagamento")
    @PartType(MediaType.APPLICATION_OCTET_STREAM)
    public void setLogoTelaPagamento(Arquivo data) {
        this.logoTelaPagamento = data;
    }

    public String getCodigoEstacionamento() {
        return codigoEstacionamento;
    }

    @FormParam("codigoEstacionamento")
    public void setCodigoEstacionamento(String codigoEstacionamento) {
        this.codigoEstacionamento = codigoEstacionamento;
    }

    public Long getCodigoRegraEstacionamento() {
        return codigoRegraEstacionamento;
    }

    /**
     * The part's text must parse as a whole number to bind to this Long; in the same way,
     * valorTicketPerdido must parse as a decimal to bind to its BigDecimal.
     */
    @FormParam("codigoRegraEstacionamento")
    public void setCodigoRegraEstacionamento(Long codigoRegraEstacionamento) {
        this.codigoRegraEstacionamento = codigoRegraEstacionamento;
    }

    public String getTipoTicketPerdido() {
        return tipoTicketPerdido;
    }

    @FormParam("tipoTicketPerdido")
    public void setTipoTicketPerdido(String tipoTicketPerdido) {
        this.tipoTicketPerdido = tipoTicketPerdido;
    }
    
    public BigDecimal getValorTicketPerdido() {
        return valorTicketPerdido;
    }
    
    @FormParam("valorTicketPerdido")
    public void setValorTicketPerdido(BigDecimal valorTicketPerdido) {
        this.valorTicketPerdido = valorTicketPerdido;
    }
    
    public String getNomeEstacionamento() {
        return nomeEstacionamento;
    }

    @FormParam("nomeEstacionamento")
    public void setNomeEstacionamento(String nomeEstacionamento) {
        this.nomeEstacionamento = nomeEstacionamento;
    }
    
    public String getSenhaSelo() {
        return senhaSelo;
    }

    @FormParam("senhaSelo")
    public void setSenhaSelo(String senhaSelo) {
        this.senhaSelo = senhaSelo;
    }

    public String getLogoBase64() {
        return logoBase64;
    }
    public String getLogoTelaInicialBase64() {
        return logoTelaInicialBase64;
    }
    public String getLogoTelaPagamentoBase64() {
        return logoTelaPagamentoBase64;
    }
    
    @FormParam("logoBase64")
    public void setLogoBase64(String logoBase64) {
        this.logoBase64 = logoBase64;
    }
    @FormParam("logoTelaInicialBase64")
    public void setLogoTelaInicialBase64(String logoTelaInicialBase64) {
        this.logoTelaInicialBase64 = logoTelaInicialBase64;
    }
    @FormParam("logoTelaPagamentoBase64")
    public void setLogoTelaPagamentoBase64(String logoTelaPagamentoBase64) {
        this.logoTelaPagamentoBase64 = logoTelaPagamentoBase64;
    }


    public String getTextoTicket() {
		return textoTicket;
	}

	@FormParam("textoTicket")
	public void setTextoTicket(String textoTicket) {
		this.textoTicket = textoTicket;
	}

}
