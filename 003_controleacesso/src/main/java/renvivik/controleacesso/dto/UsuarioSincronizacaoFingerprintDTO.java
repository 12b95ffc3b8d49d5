/*
 * Adds a panic flag and a fingerprint template to the synchronization DTO, built through the
 * id-and-card constructor so every other inherited field keeps its default.
 */
package renvivik.controleacesso.dto;

public class UsuarioSincronizacaoFingerprintDTO extends UsuarioSincronizacaoDTO {

    private Boolean panico;

    private byte[] template;

    public UsuarioSincronizacaoFingerprintDTO(
        long id, String codigocartao, Boolean panico, byte[] template) {
        // The primitive id is boxed to Long, so it is never null here.
        super(id,codigocartao);
        setPanico(panico);
        setTemplate(template);
    }

    public Boolean getPanico() {
        // A null flag is replaced by false and stored.
        if (panico == null) {
            panico = false;
        }
        return panico;
    }

    public void setPanico(Boolean panico) {
        this.panico = panico;
    }

    public byte[] getTemplate() {
        return template;
    }

    public void setTemplate(byte[] template) {
        this.template = template;
    }

}
