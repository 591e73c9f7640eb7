/* Stand-in for the host platform (kd.bos): a card list over an entry of the form's model. */
package kd.bos.form.cardentry;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
}
