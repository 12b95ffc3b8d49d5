/*
 * Hibernate user type that maps a String property to a column declared as Types.JAVA_OBJECT. Reads
 * return the column as text. Writes bind the String as Types.OTHER, so the database does the
 * conversion. Because the value is an immutable String, the copy, cache and merge operations all
 * return the same instance.
 */
package renvivik.controleacesso.jpa.types;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.usertype.UserType;

/**
 * Texto JSON guardado numa coluna json do PostgreSQL. O tipo SQL JAVA_OBJECT é mapeado para json
 * por PostgresqlCustomDialect; o valor vai ao banco como Types.OTHER, para o PostgreSQL convertê-lo.
 */
public class StringJsonUserType implements UserType {

	@Override
	public int[] sqlTypes() {
		return new int[] { Types.JAVA_OBJECT };
	}

	@Override
	public Class returnedClass() {
		return String.class;
	}

	@Override
	public boolean equals(Object x, Object y) throws HibernateException {
		return Objects.equals(x, y);
	}

	@Override
	public int hashCode(Object x) throws HibernateException {
		return x == null ? 0 : x.hashCode();
	}

	@Override
	public Object nullSafeGet(ResultSet rs, String[] names, SessionImplementor session, Object owner) throws HibernateException, SQLException {
		return rs.getString(names[0]);
	}

	@Override
	public void nullSafeSet(PreparedStatement st, Object value, int index, SessionImplementor session) throws HibernateException, SQLException {
		if (value == null) {
			// Null is also bound as Types.OTHER, matching the non-null case.
			st.setNull(index, Types.OTHER);
		} else {
			st.setObject(index, value, Types.OTHER);
		}
	}

	@Override
	public Object deepCopy(Object value) throws HibernateException {
		// A String cannot change, so it serves as its own copy; isMutable returning false tells
		// Hibernate the same.
		return value;
	}

	@Override
	public boolean isMutable() {
		return false;
	}

	@Override
	public Serializable disassemble(Object value) throws HibernateException {
		return (String) value;
	}

	@Override
	public Object assemble(Serializable cached, Object owner) throws HibernateException {
		return cached;
	}

	@Override
	public Object replace(Object original, Object target, Object owner) throws HibernateException {
		return original;
	}
}
