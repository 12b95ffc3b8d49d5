/*
 * Builds a fresh list of four FormaPagamento entries on each call, each with a label and three
 * boolean flags.
 */
package renvivik.controleacesso.catalog;

import renvivik.controleacesso.model.estacionamento.FormaPagamento;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodCatalog {

    public static List<FormaPagamento> listPaymentMethods() {
        List<FormaPagamento>  formasPagamento =  new ArrayList<FormaPagamento>();

        // Each entry sets exactly one flag: Dinheiro and Cheque share the first, debit the second
        // and credit the third.
        formasPagamento.add(new FormaPagamento("Dinheiro", true, false, false));
        formasPagamento.add(new FormaPagamento("Cheque", true, false, false));
        formasPagamento.add(new FormaPagamento("C. Débito", false, true, false));
        formasPagamento.add(new FormaPagamento("C. Crédito", false, false, true));

        return formasPagamento;
    }
}
