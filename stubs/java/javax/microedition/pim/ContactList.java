// Stand-in for the JSR-75 interface javax.microedition.pim.ContactList (not the real thing).
package javax.microedition.pim;

public interface ContactList extends PIMList {

    Contact createContact();

    Contact importContact(Contact contact);

    void removeContact(Contact contact) throws PIMException;
}
