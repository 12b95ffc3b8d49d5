package renvivik.controleacesso.dto;

import javax.ws.rs.core.MediaType;

/**
 * Conteúdo de um arquivo recebido (ArquivoProvider) e o seu tipo de mídia.
 */
public class Arquivo {

	private byte[] dados;
	private MediaType mediaType;

	public byte[] getDados() {
		return dados;
	}

	public void setDados(byte[] dados) {
		this.dados = dados;
	}

	public MediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(MediaType mediaType) {
		this.mediaType = mediaType;
	}
}
