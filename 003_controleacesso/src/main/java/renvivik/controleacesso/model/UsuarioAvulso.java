/*
 * Maps a JPA entity onto the usuarios_avulsos table, where each row records one vehicle entry: its
 * type, code, entry time and validity, access point, plate and prism, damage and notes, colour and
 * make, four yes/no flags and plate-recognition values. Most members are plain accessors. The
 * logic lies in two transient methods that move the validity instant back by some minutes. The is*
 * getters of the four nullable flags turn a null into false on read and keep that false in the
 * field. Ids come from a database sequence.
 */
package renvivik.controleacesso.model;

import renvivik.controleacesso.jpa.BaseModel;
import renvivik.controleacesso.model.estacionamento.CorVeiculo;
import renvivik.controleacesso.model.estacionamento.MarcaVeiculo;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

import org.hibernate.annotations.Index;

@Entity
@Table(name = "usuarios_avulsos")
@SequenceGenerator(name = "seq_usuarios_avulsos", sequenceName = "usuarios_avulsos_id_seq", allocationSize = 1)
public class UsuarioAvulso extends BaseModel {
    private static final long serialVersionUID = -6171349070283597803L;

    /**
     * Accepted codes for tipo; setTipo takes any char, so nothing here limits tipo to these two.
     */
    public static final char TIPO_MOTOCICLETA = 'M';
    public static final char TIPO_AUTOMOVEL = 'C';

    private char tipo;

    /**
     * Indexed in the database and capped at 255 characters by Bean Validation, which checks only
     * when the bean is validated, not on assignment.
     */
    @Size(max = 255)
    @Index(name = "IDX_USUARIO_AVULSO_CODIGO")
    private String codigo;

    @Temporal(TemporalType.TIMESTAMP)
    private Date entrada;

    /**
     * Both derived-time methods read this value and throw NullPointerException while it is null.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date validade;

    private boolean ativo;

    /**
     * Loaded eagerly in the same fetch as the entity, as are corVeiculo and marcaVeiculo.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name="id_ponto_acesso")
    private PontoAcesso pontoAcesso;

    /**
     * Minutes subtracted from validade by getHorarioValidadeMenosTolerancia; the column is not
     * null with default 0, and the primitive int reads as 0 when it was never set.
     */
    @Column(name = "tolerancia", columnDefinition = "int default 0", nullable=false)
    private int tolerancia;

    /**
     * allocationSize 1 makes each insert take the next sequence value, with no block of ids held
     * in memory.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_usuarios_avulsos")
    private Long id;

    /**
     * Plate and prism are each indexed and capped at 10 characters.
     */
    @Index(name = "IDX_USUARIO_AVULSO_PLACA")
    @Size(max = 10)
    private String placa;

    @Index(name = "IDX_USUARIO_AVULSO_PRISMA")
    @Size(max = 10)
    private String prisma;

    /**
     * Damage and notes are text columns, so no length limit is declared for them.
     */
    @Column(columnDefinition = "text")
    private String avarias;

    @Column(columnDefinition = "text")
    private String observacoes;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name="id_cor_veiculo")
    private CorVeiculo corVeiculo;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name="id_marca_veiculo")
    private MarcaVeiculo marcaVeiculo;

    /**
     * The four flag columns hold nullable Booleans; read them through is* to get false for null,
     * or through get* to see the stored null.
     */
    @Column(name = "objeto_de_valor", columnDefinition = "boolean")
    private Boolean objetoDeValor;

    @Column(name = "com_avarias", columnDefinition = "boolean")
    private Boolean comAvarias;

    @Column(name = "ticket_perdido", columnDefinition = "boolean")
    private Boolean ticketPerdido;

    private String codigoManobrista;

    @Column(name = "talao_manual", columnDefinition = "boolean")
    private Boolean talaoManual;

    private String codigoTalaoManual;

    private String placaReconhecidaLPR;

    private String idReconhecimentoLPR;

    @Override
    public Long getId() {
        return id;
    }

    public char getTipo() {
        return tipo;
    }

    public void setTipo(char tipo) {
        this.tipo = tipo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public Date getEntrada() {
        return entrada;
    }

    public void setEntrada(Date entrada) {
        this.entrada = entrada;
    }

    public Date getValidade() {
        return validade;
    }

    public void setValidade(Date validade) {
        this.validade = validade;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo(boolean ativo) {
        this.ativo = ativo;
    }

    public PontoAcesso getPontoAcesso() {
        return pontoAcesso;
    }

    public void setPontoAcesso(PontoAcesso pontoAcesso) {
        this.pontoAcesso = pontoAcesso;
    }

    public int getTolerancia() {
        return tolerancia;
    }

    public void setTolerancia(int tolerancia) {
        this.tolerancia = tolerancia;
    }

    /**
     * Converts tolerancia from minutes to milliseconds and subtracts it from validade; with
     * validade 10:30 and tolerancia 15 it returns 10:15, and with tolerancia 0 it returns the same
     * instant in a new Date.
     */
    @Transient
    public Date getHorarioValidadeMenosTolerancia() {
        return new Date(getValidade().getTime() - (getTolerancia() * 60 * 1000));
    }

    /**
     * Same shift, but by the given minutes instead of tolerancia; with validade 18:00 and 30 it
     * returns 17:30, and a negative argument moves the time forward.
     */
    @Transient
    public Date getHorarioValidadeMenosTempoAdicionadoNaTransacao(int tempoAdicionadoNaTransacao) {
        return new Date(getValidade().getTime() - tempoAdicionadoNaTransacao * 60 * 1000);
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getPrisma() {
        return prisma;
    }

    public void setPrisma(String prisma) {
        this.prisma = prisma;
    }

    public String getAvarias() {
        return avarias;
    }

    public void setAvarias(String avarias) {
        this.avarias = avarias;
    }

    public String getObservacoes() {
        return observacoes;
    }

    public void setObservacoes(String observacoes) {
        this.observacoes = observacoes;
    }

    public CorVeiculo getCorVeiculo() {
        return corVeiculo;
    }

    public void setCorVeiculo(CorVeiculo corVeiculo) {
        this.corVeiculo = corVeiculo;
    }

    public MarcaVeiculo getMarcaVeiculo() {
        return marcaVeiculo;
    }

    public void setMarcaVeiculo(MarcaVeiculo marcaVeiculo) {
        this.marcaVeiculo = marcaVeiculo;
    }

    /**
     * Writes false into the field when it is null, then returns it, so afterwards getObjetoDeValor
     * also returns false; isComAvarias, isTicketPerdido and isTalaoManual follow the same pattern.
     */
    public Boolean isObjetoDeValor() {
        if (objetoDeValor == null) {
            objetoDeValor = false;
        }
        return objetoDeValor;
    }

    public void setObjetoDeValor(Boolean objetoDeValor) {
        this.objetoDeValor = objetoDeValor;
    }

    public Boolean isComAvarias() {
        if (comAvarias == null) {
            comAvarias = false;
        }
        return comAvarias;
    }

    public void setComAvarias(Boolean comAvarias) {
        this.comAvarias = comAvarias;
    }

    public Boolean isTicketPerdido() {
        if (ticketPerdido == null) {
            ticketPerdido = false;
        }
        return ticketPerdido;
    }

    public void setTicketPerdido(Boolean ticketPerdido) {
        this.ticketPerdido = ticketPerdido;
    }

    public String getCodigoManobrista() {
        return codigoManobrista;
    }

    public void setCodigoManobrista(String codigoManobrista) {
        this.codigoManobrista = codigoManobrista;
    }

    public Boolean isTalaoManual() {
        if (talaoManual == null) {
            talaoManual = false;
        }
        return talaoManual;
    }

    public void setTalaoManual(Boolean talaoManual) {
        this.talaoManual = talaoManual;
    }

    public String getCodigoTalaoManual() {
        return codigoTalaoManual;
    }

    public void setCodigoTalaoManual(String codigoTalaoManual) {
        this.codigoTalaoManual = codigoTalaoManual;
    }

    /**
     * Unlike the is* methods, these return null for an unset flag and leave the field unchanged.
     */
    public Boolean getObjetoDeValor() {
        return objetoDeValor;
    }

    public Boolean getComAvarias() {
        return comAvarias;
    }

    public Boolean getTicketPerdido() {
        return ticketPerdido;
    }

    public Boolean getTalaoManual() {
        return talaoManual;
    }

    /**
     * Plain strings without column annotations, mapped under the default column naming.
     */
    public String getPlacaReconhecidaLPR() {
        return placaReconhecidaLPR;
    }

    public void setPlacaReconhecidaLPR(String placaReconhecidaLPR) {
        this.placaReconhecidaLPR = placaReconhecidaLPR;
    }

    public String getIdReconhecimentoLPR() {
        return idReconhecimentoLPR;
    }

    public void setIdReconhecimentoLPR(String idReconhecimentoLPR) {
        this.idReconhecimentoLPR = idReconhecimentoLPR;
    }

}
