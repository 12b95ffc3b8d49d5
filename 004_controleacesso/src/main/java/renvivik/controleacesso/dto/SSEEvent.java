/*
 * Holds an event id, type name and arbitrary payload. They are set through the constructors or
 * through chainable methods that return this, e.g. new SSEEvent("t").id(1L).data(obj), and read
 * back through the no-argument overloads.
 */
package renvivik.controleacesso.dto;

import java.io.Serializable;

public class SSEEvent implements Serializable{

	private Long id;
	private String type;
	private Object data;

	public SSEEvent() {
		super();
	}

	public SSEEvent(Long id, String type) {
		super();
		this.id = id;
		this.type = type;
	}
	
	public SSEEvent(String type) {
		super();
		this.type = type;
	}

	public SSEEvent id(Long id) {
		this.id = id;
		return this;
	}

	public SSEEvent data(Object data) {
		this.data = data;
		return this;
	}

	public SSEEvent type(String type) {
		this.type = type;
		return this;
	}

	public Long id() {
		return id;
	}

	public String type() {
		return type;
	}

	public Object data() {
		return data;
	}

}
