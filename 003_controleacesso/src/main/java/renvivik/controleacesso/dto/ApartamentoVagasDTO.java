/*
 * Carries an apartment's parking-space and alert data together with its address parts (bloco,
 * numero, torre, quadra, andar), which are plain strings with no checks. The constructor hands its
 * first ten arguments to ApartamentoValidacaoDTO, which turns a null ativo or alertaAtivo into
 * false. It then stores the five address parts unchanged.
 */
package renvivik.controleacesso.dto;

public class ApartamentoVagasDTO extends ApartamentoValidacaoDTO
{	
	private  String bloco;
	private  String numero;
	private  String torre;
	private  String quadra;
	private  String andar;
	
	/**
	 * Argument order must match the superclass constructor exactly; the mensagem argument ends up
	 * as mensagemAlerta.
	 */
	public ApartamentoVagasDTO(Long id,String nome,Boolean ativo,Integer numeroVagas,Integer numeroVagasAtual,Integer numeroVagasMotocicletas,Integer numeroVagasAtualMotocicletas,Boolean possuiVagasMotocicleta,Boolean alertaAtivo,String mensagem,String bloco,String numero,String torre,String quadra,String andar)
	{
		super(id,nome,ativo,numeroVagas,numeroVagasAtual,numeroVagasMotocicletas,numeroVagasAtualMotocicletas,possuiVagasMotocicleta,alertaAtivo,mensagem);
		
		this.bloco = bloco;
		this.numero = numero;
		this.torre = torre;
		this.quadra = quadra;
		this.andar = andar;
		
	}
	
	public String getBloco() {
		return bloco;
	}
	public void setBloco(String bloco) {
		this.bloco = bloco;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getTorre() {
		return torre;
	}
	public void setTorre(String torre) {
		this.torre = torre;
	}
	public String getQuadra() {
		return quadra;
	}
	public void setQuadra(String quadra) {
		this.quadra = quadra;
	}
	public String getAndar() {
		return andar;
	}
	public void setAndar(String andar) {
		this.andar = andar;
	}
	
}
