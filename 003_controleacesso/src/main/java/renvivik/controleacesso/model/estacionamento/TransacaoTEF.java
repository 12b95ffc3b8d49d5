package renvivik.controleacesso.model.estacionamento;

import renvivik.controleacesso.jpa.BaseModel;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Type;

/**
 * Holds no link back to TransacaoCaixa. The caixa side holds id_transacao_tef and cascades saves
 * and deletes to this entity. allocationSize 1 takes one sequence value per insert.
 */
@Entity
@javax.persistence.Table(name = "estacionamento_transacao_tef")
@SequenceGenerator(name = "seq_estacionamento_transacao_tef", sequenceName = "estacionamento_transacao_tef_id_seq", allocationSize = 1)
public class TransacaoTEF extends BaseModel {

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_estacionamento_transacao_tef")
    private Long id;

    /**
     * Primitive, so the column must never be null: Hibernate cannot load null into a boolean and
     * fails instead. The same applies to codigoRetorno and identificacaoTransacao.
     */
    private boolean sucesso;

    /**
     * Defaults to 0 when never set, the same as a stored return code of 0.
     */
    private int codigoRetorno;

    @Lob
    @Type(type = "org.hibernate.type.BinaryType")
    @JsonIgnore
    private byte[] reciboViaEstabelecimento;

    /**
     * Stored and hidden from JSON the same way as the receipt.
     */
    @Lob
    @Type(type = "org.hibernate.type.BinaryType")
    @JsonIgnore
    private byte[] mensagem;

    /**
     * Upper-case field name: under Jackson's default naming, getNSU becomes the JSON property nsu.
     */
    private String NSU;

    private String codigoAutorizacao;

    /**
     * Stored with both date and time, not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataRecibo;

    private String codigoControle;

    private String redeTEF;

    private String nomeCartaoOuAdministradora;

    /**
     * Primitive long: an unset value is 0, which cannot be told apart from a real 0.
     */
    private long identificacaoTransacao;

    /**
     * Get the value of id
     *
     * @return the value of id
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Set the value of id
     *
     * @param id new value of id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Get the value of sucesso
     *
     * @return the value of sucesso
     */
    public boolean isSucesso() {
        return sucesso;
    }

    /**
     * Set the value of sucesso
     *
     * @param sucesso new value of sucesso
     */
    public void setSucesso(boolean sucesso) {
        this.sucesso = sucesso;
    }

    /**
     * Get the value of codigoRetorno
     *
     * @return the value of codigoRetorno
     */
    public int getCodigoRetorno() {
        return codigoRetorno;
    }

    /**
     * Set the value of codigoRetorno
     *
     * @param codigoRetorno new value of codigoRetorno
     */
    public void setCodigoRetorno(int codigoRetorno) {
        this.codigoRetorno = codigoRetorno;
    }

    /**
     * Get the value of reciboViaEstabelecimento
     *
     * @return the value of reciboViaEstabelecimento
     */
    public byte[] getReciboViaEstabelecimento() {
        return reciboViaEstabelecimento;
    }

    /**
     * Set the value of reciboViaEstabelecimento
     *
     * @param reciboViaEstabelecimento new value of reciboViaEstabelecimento
     */
    public void setReciboViaEstabelecimento(byte[] reciboViaEstabelecimento) {
        this.reciboViaEstabelecimento = reciboViaEstabelecimento;
    }

    /**
     * Get the value of mensagem
     *
     * @return the value of mensagem
     */
    public byte[] getMensagem() {
        return mensagem;
    }

    /**
     * Set the value of mensagem
     *
     * @param mensagem new value of mensagem
     */
    public void setMensagem(byte[] mensagem) {
        this.mensagem = mensagem;
    }

    /**
     * Get the value of NSU
     *
     * @return the value of NSU
     */
    public String getNSU() {
        return NSU;
    }

    /**
     * Set the value of NSU
     *
     * @param NSU new value of NSU
     */
    public void setNSU(String NSU) {
        this.NSU = NSU;
    }

    /**
     * Get the value of codigoAutorizacao
     *
     * @return the value of codigoAutorizacao
     */
    public String getCodigoAutorizacao() {
        return codigoAutorizacao;
    }

    /**
     * Set the value of codigoAutorizacao
     *
     * @param codigoAutorizacao new value of codigoAutorizacao
     */
    public void setCodigoAutorizacao(String codigoAutorizacao) {
        this.codigoAutorizacao = codigoAutorizacao;
    }

    /**
     * Get the value of dataRecibo
     *
     * @return the value of dataRecibo
     */
    public Date getDataRecibo() {
        return dataRecibo;
    }

    /**
     * Set the value of dataRecibo
     *
     * @param dataRecibo new value of dataRecibo
     */
    public void setDataRecibo(Date dataRecibo) {
        this.dataRecibo = dataRecibo;
    }

    /**
     * Get the value of codigoControle
     *
     * @return the value of codigoControle
     */
    public String getCodigoControle() {
        return codigoControle;
    }

    /**
     * Set the value of codigoControle
     *
     * @param codigoControle new value of codigoControle
     */
    public void setCodigoControle(String codigoControle) {
        this.codigoControle = codigoControle;
    }

    /**
     * Get the value of redeTEF
     *
     * @return the value of redeTEF
     */
    public String getRedeTEF() {
        return redeTEF;
    }

    /**
     * Set the value of redeTEF
     *
     * @param redeTEF new value of redeTEF
     */
    public void setRedeTEF(String redeTEF) {
        this.redeTEF = redeTEF;
    }

    /**
     * Get the value of nomeCartaoOuAdministradora
     *
     * @return the value of nomeCartaoOuAdministradora
     */
    public String getNomeCartaoOuAdministradora() {
        return nomeCartaoOuAdministradora;
    }

    /**
     * Set the value of nomeCartaoOuAdministradora
     *
     * @param nomeCartaoOuAdministradora new value of nomeCartaoOuAdministradora
     */
    public void setNomeCartaoOuAdministradora(String nomeCartaoOuAdministradora) {
        this.nomeCartaoOuAdministradora = nomeCartaoOuAdministradora;
    }

    /**
     * Get the value of identificacaoTransacao
     *
     * @return the value of identificacaoTransacao
     */
    public long getIdentificacaoTransacao() {
        return identificacaoTransacao;
    }

    /**
     * Set the value of identificacaoTransacao
     *
     * @param identificacaoTransacao new value of identificacaoTransacao
     */
    public void setIdentificacaoTransacao(long identificacaoTransacao) {
        this.identificacaoTransacao = identificacaoTransacao;
    }

}
