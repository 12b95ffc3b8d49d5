/*
 * Builds an occupancy report one apartment at a time: each adicionaApartamento call wraps the DTO
 * in a new DadosVaga and appends it. totalApartamentos is set separately and does not follow the
 * list size.
 */
package renvivik.controleacesso.dto.condominio;

import renvivik.controleacesso.dto.ApartamentoVagasDTO;

import java.util.ArrayList;
import java.util.List;

public class OcupacaoVagas {

	private int totalApartamentos;
	private List<DadosVaga> apartamentos = new ArrayList<DadosVaga>();

	public int getTotalApartamentos() {
		return this.totalApartamentos;
	}

	public void setTotalApartamentos(int totalApartamentos) {
		this.totalApartamentos = totalApartamentos;
	}

	public List<DadosVaga> getApartamentos() {
		return apartamentos;
	}

	public void setApartamentos(List<DadosVaga> vagas) {
		this.apartamentos = vagas;
	}

	public void adicionaApartamento(ApartamentoVagasDTO ap) {

		this.apartamentos.add(new DadosVaga(ap));
	}
}
