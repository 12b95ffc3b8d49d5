/*
 * Holds seven on/off feature flags that describe what a license enables. The no-argument
 * constructor sets every flag to false. The license constructor first runs it, then copies parking
 * and video support directly from the license and the other five flags from the license's modules
 * object. Afterwards each flag is read or overridden through its own getter and setter, and no
 * link to the license is kept.
 */
package renvivik.controleacesso.dto;

public class FuncionalidadeDTO {
    private boolean estacionamento;
    private boolean condominio;
    private boolean video;
    private boolean monitoracao;
    private boolean auditoria;
    private boolean visitacao;
    private boolean impressoraTicket;

    public FuncionalidadeDTO() {
        estacionamento = false;
        condominio = false;
        video = false;
        monitoracao = false;
        auditoria = false;
        visitacao = false;
        impressoraTicket = false;
    }

    /**
     * The license and the object returned by its getModulos must both be non-null, or construction
     * fails with a NullPointerException partway through copying the flags.
     */
    public FuncionalidadeDTO(LicencaDTO licenca) {
        // Runs the all-false defaults first; each of the seven flags is then overwritten below
        // from the license.
        this();
        this.estacionamento = licenca.isSuporteEstacionamento();
        this.condominio = licenca.getModulos().isCondominio();
        this.video = licenca.isSuporteVideo();
        this.monitoracao = licenca.getModulos().isMonitoracao();
        this.visitacao = licenca.getModulos().isVisitacao();
        this.auditoria = licenca.getModulos().isAuditoria();
        this.impressoraTicket = licenca.getModulos().isImpressoraTicket();
    }

    public boolean isEstacionamento() {
        return estacionamento;
    }

    public void setEstacionamento(boolean estacionamento) {
        this.estacionamento = estacionamento;
    }

    public boolean isCondominio() {
        return condominio;
    }

    public void setCondominio(boolean condominio) {
        this.condominio = condominio;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isAuditoria() {
        return auditoria;
    }

    public void setAuditoria(boolean auditoria) {
        this.auditoria = auditoria;
    }
    
    public boolean isVisitacao() {
        return visitacao;
    }

    public void setVisitacao(boolean visitacao) {
        this.visitacao = visitacao;
    }
    
    public boolean isMonitoracao() {
        return monitoracao;
    }

    public void setMonitoracao(boolean monitoracao) {
        this.monitoracao = monitoracao;
    }
    
    public boolean isImpressoraTicket() {
        return impressoraTicket;
    }
    
    public void setImpressoraTicket(boolean impressoraTicket) {
        this.impressoraTicket = impressoraTicket;
    }
}
