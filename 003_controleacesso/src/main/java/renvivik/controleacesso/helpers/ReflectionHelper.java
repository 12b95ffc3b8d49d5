package renvivik.controleacesso.helpers;

import java.lang.reflect.Field;

public class ReflectionHelper {

	/**
	 * Campo declarado na classe ou em uma superclasse; null quando não existe.
	 */
	public static Field getDeclaredField(Class<?> classe, String nome) {
		for (Class<?> c = classe; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(nome);
			} catch (NoSuchFieldException e) {
				// procura na superclasse
			}
		}
		return null;
	}
}
