package renvivik.controleacesso.api;

/**
 * Comando de liberação enviado à controladora: porta, modo (D com reset do alarme, M sem), cartão,
 * sentido e número de vagas.
 */
public class AuthOptions {

	private int door;

	private boolean direct;

	private String card;

	private Direction direction;

	private int vaca;

	public int getDoor() {
		return door;
	}

	public void setDoor(int door) {
		this.door = door;
	}

	public boolean isDirect() {
		return direct;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public int getVaca() {
		return vaca;
	}

	public void setVaca(int vaca) {
		this.vaca = vaca;
	}
}
