/*
 * Extends the PostgreSQL 9 Hibernate dialect so that JAVA_OBJECT columns map to the json type.
 */
package renvivik.controleacesso.jpa.dialect;

import java.sql.Types;

import org.hibernate.dialect.PostgreSQL9Dialect;

public class PostgresqlCustomDialect extends PostgreSQL9Dialect {

	public PostgresqlCustomDialect(){
		super();
		registerColumnType(Types.JAVA_OBJECT, "json");
	}
}
