/*
 * Turns an access-log record, either the full LogAcesso or the LogAcessoSimplificado form, into a
 * flat view with display text. Both constructors follow the same steps: they build the person
 * label from the user, its parent user and its apartment, or else fall back to a card or biometric
 * label. They then take the access point name and id, adding the camera id only when the loaded
 * license supports video. Last, they fill date, card, action and note, using defaults for missing
 * values. fromLogAcessoList maps whole lists of full records.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.dao.LicencaDAO;
import renvivik.controleacesso.model.LogAcesso;
import renvivik.controleacesso.model.LogAcessoSimplificado;
import renvivik.controleacesso.model.TipoEventoAcesso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LogAcessoDTO {
    private Long id;
    private Date datahora;
    private String usuario;
    private String pontoacesso;
    private Long idPontoAcesso;
    private String cartao;
    private String acao;
    private String obs;
    private Long idUsuario;
    private String tipousuario;
    
    private TipoEventoAcesso tipoEventoAcesso;
    
    private String cameraId;
    
    private String apartamento;
    private Long idApartamento;

    /**
     * Precondition: logAcesso is non-null. Afterwards pontoacesso, datahora, cartao, acao and obs
     * are always non-null, while the other fields may stay null.
     */
    public LogAcessoDTO(LogAcesso logAcesso) {
        this.id = logAcesso.getId();
        
        // A linked user takes priority over any card value; with a user present, the card text
        // never reaches usuario.
        if(logAcesso.getUsuario() != null) {
            long iUser = logAcesso.getUsuario().getId();
            this.tipousuario = logAcesso.getUsuario().getTipo();
            String user = logAcesso.getUsuario().getNome();
            
            // When the user has a parent, the label, the id and the type all come from the parent.
            // Example: parent name P, user name F and apartment 12 give "12 - P - F", with
            // idUsuario and tipousuario taken from P.
            if(logAcesso.getUsuario().getUsuariopai()!= null) {
                user = logAcesso.getUsuario().getUsuariopai().getNome() + " - " + user;
                iUser = logAcesso.getUsuario().getUsuariopai().getId();
                this.tipousuario = logAcesso.getUsuario().getUsuariopai().getTipo();
            }
            this.idUsuario = iUser;
            
            if (logAcesso.getApartamento() != null) {
                this.apartamento = logAcesso.getApartamento().getNome();
                this.idApartamento = logAcesso.getApartamento().getId();
                user = this.apartamento + " - " + user;
            }
            this.usuario = user;
        } else if(logAcesso.getCartao() != null && !logAcesso.getCartao().trim().isEmpty() && Long.parseLong(logAcesso.getCartao()) != 0) {
            // Reached only for a log with no user whose card is non-blank and parses to a non-zero
            // long. A card that is not a plain number, including one with surrounding spaces,
            // makes Long.parseLong throw NumberFormatException out of the constructor. Type 10
            // gives a fixed label, 14 and 15 a biometric label with the card, and any other type
            // "Cartão: " plus the card; for example card "4521" with type 3 gives "Cartão: 4521".
            switch (logAcesso.getTipoacesso()) {
                case 10:
                    this.usuario = "Desistência";
                    break;
                case 14:
                    this.usuario = "Biometria: " + logAcesso.getCartao();
                    break;
                case 15:
                    this.usuario = "Biometria: " + logAcesso.getCartao();
                    break;
                default:
                    this.usuario = "Cartão: " + logAcesso.getCartao();
                    break;
            }
        } else if(logAcesso.getCartao() == null) {    
            // No user and no card at all.
            this.usuario = "Erro";
        } else if(logAcesso.getCartao().equals("0") 
                && (logAcesso.getTipoacesso() == 14 || logAcesso.getTipoacesso() == 15)) {
            // Card exactly "0" with biometric type 14 or 15. For a blank card, for "0" with any
            // other type, or for a zero written differently such as "00", no branch matches and
            // usuario stays null.
            this.usuario = "Digital não cadastrada";
        }

        if(logAcesso.getPontoacesso()!= null) {
            this.pontoacesso = logAcesso.getPontoacesso().getNome();
            this.idPontoAcesso = logAcesso.getPontoacesso().getId();
	    // The license is loaded once per DTO built, so mapping n records loads it n times; with no
	    // license or no video support, cameraId stays null.
	    LicencaDTO licenca = LicencaDAO.getInstance().loadLicense();
            if(licenca != null && licenca.isSuporteVideo()) 
                this.cameraId = logAcesso.getPontoacesso().getCameraId();
        } else {
            this.pontoacesso = "Ponto não cadastrado";
        }
        
        // A missing timestamp is replaced by the time of conversion, not of the event.
        if(logAcesso.getDatahora() != null) {
            this.datahora = logAcesso.getDatahora();
        } else {
            this.datahora = new Date();
        }
        // A missing card is shown as "0" here, while usuario above was set to "Erro" for the same
        // case.
        if(logAcesso.getCartao() != null) {
            this.cartao = logAcesso.getCartao();
        } else {
            this.cartao = "0";
        }
        // Only an action of exactly 1 counts as allowed; null, 0 or any other number gives
        // "NEGADO". The null test comes first, so the boxed value is never unboxed while null.
        if(logAcesso.getAcao() != null && logAcesso.getAcao() == 1) {
            this.acao = "PERMITIDO";
        } else {
            this.acao = "NEGADO";
        }
        // A missing note becomes an empty string, so callers can use obs without a null check.
        if(logAcesso.getObs() != null) {
            this.obs = logAcesso.getObs();
        } else {
            this.obs = "";
        }
        
        // The event type is copied as it is and may be null.
        this.tipoEventoAcesso = logAcesso.getTipoEvento();
    }

    /**
     * Mirrors the LogAcesso constructor step for step, reading getUsuarioPai and getPontoAcesso on
     * the simplified record. Any change to the mapping rules has to be made in both constructors
     * to keep the two views alike.
     */
    public LogAcessoDTO(LogAcessoSimplificado logAcesso) {
        this.id = logAcesso.getId();
        
        if(logAcesso.getUsuario() != null) {
            long iUser = logAcesso.getUsuario().getId();
            String tipo = logAcesso.getUsuario().getTipo();
            String user = logAcesso.getUsuario().getNome();
            
            if(logAcesso.getUsuario().getUsuarioPai()!= null) {
                user = logAcesso.getUsuario().getUsuarioPai().getNome() + " - " + user;
                iUser = logAcesso.getUsuario().getUsuarioPai().getId();
                tipo = logAcesso.getUsuario().getUsuarioPai().getTipo();
            }
            this.idUsuario = iUser;
            this.tipousuario = tipo;
            
            if (logAcesso.getApartamento() != null) {
                this.apartamento = logAcesso.getApartamento().getNome();
                this.idApartamento = logAcesso.getApartamento().getId();
                user = this.apartamento + " - " + user;
            }
            this.usuario = user;
        } else if(logAcesso.getCartao() != null && !logAcesso.getCartao().trim().isEmpty() && Long.parseLong(logAcesso.getCartao()) != 0) {
            switch (logAcesso.getTipoacesso()) {
                case 10:
                    this.usuario = "Desistência";
                    break;
                case 14:
                    this.usuario = "Biometria: " + logAcesso.getCartao();
                    break;
                case 15:
                    this.usuario = "Biometria: " + logAcesso.getCartao();
                    break;
                default:
                    this.usuario = "Cartão: " + logAcesso.getCartao();
                    break;
            }
        } else if(logAcesso.getCartao() == null) {    
            this.usuario = "Erro";
        } else if(logAcesso.getCartao().equals("0") 
                && (logAcesso.getTipoacesso() == 14 || logAcesso.getTipoacesso() == 15)) {
            this.usuario = "Digital não cadastrada";
        }

        if(logAcesso.getPontoAcesso()!= null) {
            this.pontoacesso = logAcesso.getPontoAcesso().getNome();
            this.idPontoAcesso = logAcesso.getPontoAcesso().getId();
	    LicencaDTO licenca = LicencaDAO.getInstance().loadLicense();
            if(licenca != null && licenca.isSuporteVideo()) 
                this.cameraId = logAcesso.getPontoAcesso().getCameraId();
        } else {
            this.pontoacesso = "Ponto não cadastrado";
        }
        
        if(logAcesso.getDatahora() != null) {
            this.datahora = logAcesso.getDatahora();
        } else {
            this.datahora = new Date();
        }
        if(logAcesso.getCartao() != null) {
            this.cartao = logAcesso.getCartao();
        } else {
            this.cartao = "0";
        }
        if(logAcesso.getAcao() != null && logAcesso.getAcao() == 1) {
            this.acao = "PERMITIDO";
        } else {
            this.acao = "NEGADO";
        }
        if(logAcesso.getObs() != null) {
            this.obs = logAcesso.getObs();
        } else {
            this.obs = "";
        }
        
        this.tipoEventoAcesso = logAcesso.getTipoEvento();
    }
    
    /**
     * Builds a new list in input order, one DTO per record, so each element triggers its own
     * license load. An empty list gives an empty list, and a null list or a null element throws
     * NullPointerException. Only full LogAcesso records have a list helper here.
     */
    public static List<LogAcessoDTO> fromLogAcessoList(List<LogAcesso> list){
        List<LogAcessoDTO> dtoList = new ArrayList<>();
        for(LogAcesso logAcesso:list){
            dtoList.add(new LogAcessoDTO(logAcesso));
        }
        return dtoList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPontoacesso() {
        return pontoacesso;
    }

    public void setPontoacesso(String pontoacesso) {
        this.pontoacesso = pontoacesso;
    }

    public Date getDatahora() {
        return datahora;
    }

    /**
     * Setters store values as given, without the constructor defaults, so a caller can put null
     * back into datahora, cartao, acao or obs.
     */
    public void setDatahora(Date datahora) {
        this.datahora = datahora;
    }

    public String getCartao() {
        return cartao;
    }

    public void setCartao(String cartao) {
        this.cartao = cartao;
    }

    public String getAcao() {
        return acao;
    }

    /**
     * Accepts any string, not only the "PERMITIDO" or "NEGADO" values the constructors produce.
     */
    public void setAcao(String acao) {
        this.acao = acao;
    }

    public String getObs() {
        return obs;
    }

    public void setObs(String obs) {
        this.obs = obs;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getTipousuario() {
        return tipousuario;
    }

    public void setTipousuario(String tipousuario) {
        this.tipousuario = tipousuario;
    }

    public TipoEventoAcesso getTipoEventoAcesso() {
        return tipoEventoAcesso;
    }

    public void setTipoEventoAcesso(TipoEventoAcesso tipoEventoAcesso) {
        this.tipoEventoAcesso = tipoEventoAcesso;
    }

    public Long getIdPontoAcesso() {
        return idPontoAcesso;
    }

    public void setIdPontoAcesso(Long idPontoAcesso) {
        this.idPontoAcesso = idPontoAcesso;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getApartamento() {
        return apartamento;
    }

    public void setApartamento(String apartamento) {
        this.apartamento = apartamento;
    }

    public Long getIdApartamento() {
        return idApartamento;
    }

    public void setIdApartamento(Long idApartamento) {
        this.idApartamento = idApartamento;
    }
}
