/*
 * Adds, changes and deletes one delivery address through the address list and editor screens.
 * After each save it checks the address the server stored, then the list once the editor's result
 * is handed back by returnResult. The area picker is never opened, and pickArea feeds the editor
 * the result it would return.
 */
package com.lanravio.rose.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lanravio.rose.R;
import com.lanravio.rose.activity.AddressListActivity;
import com.lanravio.rose.activity.EditorAddessActivity;
import com.lanravio.rose.activity.SetProvinceAdressActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import rosestub.server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The buyer's delivery address, from the Me tab's address list. */
public class AddressTest extends OrderTestCase {

	/** The area picker answers with these names. */
	private static void pickArea(EditorAddessActivity editor) {
		tap(editor, R.id.consignee_area_layout);
		Intent picker = started(SetProvinceAdressActivity.class);
		// The editor joins the pname, cname and aname extras in that order into the stored area,
		// as the check after saving shows.
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("pname", "江苏省").putExtra("cname", "南京市").putExtra("aname", "玄武区"));
	}

	private static EditorAddessActivity editor(AddressListActivity list, Intent intent) {
		return open(EditorAddessActivity.class, intent);
	}

	private static List<String> names(AddressListActivity list) {
		// Collects the nickname column of every row in the address list.
		return column((ListView) list.findViewById(R.id.address_lsit), R.id.nickname_tv);
	}

	@Test
	public void addChangeAndDeleteAnAddress() {
		Store.UserRecord u = signedIn("阿强", 1);
		AddressListActivity list = fromMeTab(R.id.my_address_lay, AddressListActivity.class);
		waitFor("empty list", () -> shown(list.findViewById(R.id.add_address_btn)));

		tap(list, R.id.add_address_btn);
		Intent add = started(EditorAddessActivity.class);
		EditorAddessActivity editor = editor(list, add);
		type(editor, R.id.consignee_name_et, "王小明");
		// Ten digits: saving is refused with a toast asking for an 11-digit number, and nothing is
		// stored until the number is corrected.
		type(editor, R.id.consignee_number_et, "1380000111");
		type(editor, R.id.consignee_detail_et, "中山路1号");
		pickArea(editor);
		tapRightAction(editor);
		assertEquals("亲,要输入11位的手机号码哦", ShadowToast.getTextOfLatestToast());
		type(editor, R.id.consignee_number_et, "13800001111");
		tapRightAction(editor);
		waitFor("added", editor::isFinishing);
		List<Store.AddressRecord> stored = server.getStore().addresses(u.id);
		assertEquals(1, stored.size());
		assertEquals("江苏省南京市玄武区", stored.get(0).area);
		assertEquals("13800001111", stored.get(0).phoneNumber);
		returnResult(list, add, editor);
		waitFor("address listed", () -> names(list).contains("王小明"));

		// With an address present, the list's right action opens the editor for it, filled from
		// the stored address.
		tapRightAction(list);
		Intent change = started(EditorAddessActivity.class);
		editor = editor(list, change);
		assertEquals("中山路1号", text(editor, R.id.consignee_detail_et));
		type(editor, R.id.consignee_name_et, "王大明");
		tapRightAction(editor);
		waitFor("changed", editor::isFinishing);
		assertEquals("王大明", server.getStore().addresses(u.id).get(0).linkman);
		returnResult(list, change, editor);
		waitFor("change shown", () -> names(list).contains("王大明"));

		tapRightAction(list);
		Intent delete = started(EditorAddessActivity.class);
		editor = editor(list, delete);
		// Delete asks for confirmation, and confirmDialog accepts it before the editor finishes.
		tap(editor, R.id.delete_address_btn);
		confirmDialog();
		waitFor("deleted", editor::isFinishing);
		assertTrue(server.getStore().addresses(u.id).isEmpty());
		returnResult(list, delete, editor);
		waitFor("deletion shown", () -> names(list).isEmpty() && shown(list.findViewById(R.id.add_address_btn)));
	}
}
