/*
 * Portuguese user messages for three failures, a failed database write, a concurrent edit of the
 * same record and a delete blocked by a record in use, each paired with a numeric error code from
 * 1000 to 1002.
 */
package renvivik.controleacesso.message;

public enum Messages {

    PERSIST_FAIL("Ocorreu uma falha ao gravar os dados no banco. Por favor, tente novamente.", 1000),
    CONCURRENT_MODIFICATION("Um outro usuário realizou uma alteração concorrente no registro. Será necessário carregar os dados novamente do servidor antes de alterar o registro.", 1001),
    CONSTRAINT_VIOLATION("O registro está em uso e não pode ser apagado.", 1002);

    private String message;
    private int errorCode;

    private Messages(String message, int code) {
        this.message = message;
        setErrorCode(code);
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Enum constants are single shared instances, so a code set here is seen by every later
     * getErrorCode caller.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
