/*
 * Groups contact operations in one class; list and search each return a new, empty ArrayList of
 * Entity.
 */
package general;

import java.util.ArrayList;
import java.util.List;

public class ContactManager
{
	public void add() {}

	public void edit() {}

	public void delete() {}

	public List<Entity> list()
	{
		List<Entity> contact_list = new ArrayList<Entity>();

		return contact_list;
	}

	public List<Entity> search()
	{
		List<Entity> contact_list = new ArrayList<Entity>();

		return contact_list;
	}

	public void _import() {}
}
