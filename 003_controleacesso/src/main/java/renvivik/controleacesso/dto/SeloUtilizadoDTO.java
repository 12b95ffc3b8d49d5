/*
 * Holds a used selo's value as text together with its sale price as a BigDecimal; both are set in
 * the constructor and can be changed through setters.
 */
package renvivik.controleacesso.dto;

import java.math.BigDecimal;

public class SeloUtilizadoDTO 
{
	private String valorSelo;
	private BigDecimal valorVenda;
	
	public SeloUtilizadoDTO(String valorSelo, BigDecimal valorVenda) 
	{
		this.valorSelo  = valorSelo;
		this.valorVenda = valorVenda;
	}

	public String getValorSelo() {
		return valorSelo;
	}

	public void setValorSelo(String valorSelo) {
		this.valorSelo = valorSelo;
	}

	public BigDecimal getValorVenda() {
		return valorVenda;
	}

	public void setValorVenda(BigDecimal valorVenda) {
		this.valorVenda = valorVenda;
	}
}
