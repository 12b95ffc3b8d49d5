package estacionamento.selo;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Objeto contendo as informações contidas em um selo.
 * 
 *
 */
public class ValorSelo {
	/**
	 * Código selo no formato para impressão
	 */
	private String codigoSelo;
	/**
	 * Código de identificação da garagem
	 */
	private int codigoGaragem;
	/**
	 * Serial do selo
	 */
	private int serial;
	/**
	 * Tipo de desconto
	 */
	private TipoDesconto tipoDesconto;
	/**
	 * Valor do desconto
	 */
	private BigDecimal valorDesconto;
	/**
	 * Data de expiração
	 */
	private Date expiracao;
	/**
	 * Valor de venda
	 */
	private BigDecimal valorVenda;

	public int getCodigoGaragem() {
		return codigoGaragem;
	}

	public void setCodigoGaragem(int codigoGaragem) {
		this.codigoGaragem = codigoGaragem;
	}

	public int getSerial() {
		return serial;
	}

	public void setSerial(int serial) {
		this.serial = serial;
	}

	public TipoDesconto getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(TipoDesconto tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valor) {
		this.valorDesconto = valor;
	}

	public Date getExpiracao() {
		return expiracao;
	}

	public void setExpiracao(Date expiracao) {
		this.expiracao = expiracao;
	}

	public BigDecimal getValorVenda() {
		return valorVenda;
	}

	public void setValorVenda(BigDecimal valorVenda) {
		this.valorVenda = valorVenda;
	}

	public String getCodigoSelo() {
		return codigoSelo;
	}

	public void setCodigoSelo(String codigoSelo) {
		this.codigoSelo = codigoSelo;
	}

}
