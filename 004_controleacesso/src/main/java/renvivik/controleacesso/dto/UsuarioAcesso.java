/*
 * Turns access-log entries into rows with a display label, user id, plate, timestamp and card
 * text. The constructor chooses the label. It uses the user's name, prefixed by a parent's name
 * when there is one. With no user, it builds a text from the card value and access type.
 * fromUsuarioAcessoList applies the constructor to each entry in order.
 */
package renvivik.controleacesso.dto;

import renvivik.controleacesso.model.LogAcesso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UsuarioAcesso {
    
    public UsuarioAcesso(LogAcesso logAcesso) {
        this.logAcessoId = logAcesso.getId();
        
        if (logAcesso.getUsuario() != null) {
            long idUsuario = logAcesso.getUsuario().getId();
            String nome = logAcesso.getUsuario().getNome();
            String placa = logAcesso.getUsuario().getPlacacarro();
            
            // When the user has a parent, the row is credited to the parent. For example, parent
            // "P" (id 7) and user "F" (id 12) give usuario "P - F" and idUsuario 7, while the
            // plate still comes from the user.
            if (logAcesso.getUsuario().getUsuariopai() != null) {
                nome = logAcesso.getUsuario().getUsuariopai().getNome() + " - " + nome;
                idUsuario = logAcesso.getUsuario().getUsuariopai().getId();
            }
            
            this.idUsuario = idUsuario;
            this.usuario = nome;
            this.placaCarro = placa;
        } else {
            // Long.parseLong needs a numeric card string and throws NumberFormatException
            // otherwise. A non-zero card gets its label from the access type: 10 gives a fixed
            // text, 14 and 15 a biometric prefix plus the card, and any other type a card prefix
            // plus the card.
            if (logAcesso.getCartao() != null && Long.parseLong(logAcesso.getCartao()) != 0) {
                switch (logAcesso.getTipoacesso()) {
                    case 10:
                        this.usuario = "Desistência";
                        break;
                        
                    case 14:
                    case 15:
                        this.usuario = "Biometria: " + logAcesso.getCartao();
                        break;
                        
                    default:
                        this.usuario = "Cartão: " + logAcesso.getCartao();
                        break;
                }
               
            } else if (logAcesso.getCartao() == null) {
                this.usuario = "Erro";
            } else if (logAcesso.getCartao().equals("0") &&
                    (logAcesso.getTipoacesso() == 14 || logAcesso.getTipoacesso() == 15)) {
                // Reached only for a card exactly "0" with type 14 or 15. A zero card with another
                // type, or "00", which parses to zero but is not "0", leaves usuario null.
                this.usuario = "Digital não cadastrada";
            }
        }
        
        // A missing timestamp becomes the time this object is built, so datahora is never null.
        if (logAcesso.getDatahora() != null) {
            this.datahora = logAcesso.getDatahora();
        } else {
            this.datahora = new Date();
        }
        
        // A null card is shown as "0", even though usuario was set to "Erro" above for the same
        // case.
        if (logAcesso.getCartao() != null) {
            this.cartao = logAcesso.getCartao();
        } else {
            this.cartao = "0";
        }
        
    }
    
    public static List<UsuarioAcesso> fromUsuarioAcessoList(List<LogAcesso> list) {
        List<UsuarioAcesso> usuarioAcessoList = new ArrayList<UsuarioAcesso>();
        for (LogAcesso la : list) {
            usuarioAcessoList.add(new UsuarioAcesso(la));
        }
        return usuarioAcessoList;
    }
    
    private Long logAcessoId;
    private Long idUsuario;
    private String usuario;
    private String placaCarro;
    private Date datahora;
    private String cartao;

    public Long getLogAcessoId() {
        return logAcessoId;
    }
    
    public void setLogAcessoId(Long logAcessoId) {
        this.logAcessoId = logAcessoId;
    }

    public Long getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Long idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPlacaCarro() {
        return placaCarro;
    }

    public void setPlacaCarro(String placaCarro) {
        this.placaCarro = placaCarro;
    }
    
    public Date getDatahora() {
        return datahora;
    }

    public void setDatahora(Date datahora) {
        this.datahora = datahora;
    }

    public String getCartao() {
        return cartao;
    }

    public void setCartao(String cartao) {
        this.cartao = cartao;
    }
 
}
