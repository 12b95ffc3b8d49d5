package renvivik.controleacesso.responses;

import java.util.Date;

/**
 * Resposta das operações de caixa do estacionamento: o registro e o horário da operação.
 */
public class ParkingServiceResponseUnique<T> extends ServiceResponseUnique<T> {

	private Date data;

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}
}
