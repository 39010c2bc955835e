/*
 * Reads the device address book and builds a `Contacts` object of named phone entries plus the
 * device's own number. It also detects changes by keeping a SHA-256 hash of that object's string
 * form in the data cache. `getContacts` joins one query of phone rows with one query of name and
 * email rows by contact id, then sorts the result. `checkContactsChange` compares against the
 * stored hash and replaces it, and `removeContactsToHash` clears it so that the next check reports
 * a change.
 */
package com.brareno.member.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPSecureUtil;
import com.brareno.device.util.PPDeviceUtil;
import com.brareno.member.api.model.Contacts;
import com.brareno.member.api.model.ContactsItem;
import com.brareno.member.api.model.ContactsItemSelf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 연락처 유틸
 */
public class PPContactsUtil {
  /**
   * Cache key holding the hash of the last `Contacts` accepted by `checkContactsChange`.
   */
  private static final String KEY_CONTACTS_HASH = "contacts_hash";

  private static PPLogger logger = PPLoggerFactory.getLogger(PPContactsUtil.class);

  /**
   * Contacts 변경 여부를 확인한다.
   *
   * @param contacts Contacts
   * @param force    강제로 Update 처리
   * @return 변경 여부
   */
  public static boolean checkContactsChange(final Contacts contacts, boolean force) {
    String hash = PPSecureUtil.getSha256(contacts.toString());
    // Returns true and stores the new hash when forced or when the hash differs from the cached
    // one. A null hash returns false unless forced, and an equal hash returns false without
    // touching the cache.
    if (force || !(hash == null || hash.equals(PPDataCacheManager.getString(KEY_CONTACTS_HASH, null)))) {
      PPDataCacheManager.putString(KEY_CONTACTS_HASH, hash);
      return true;
    }

    return false;
  }

  /**
   * Contacts로 생성된 캐시해시 제거
   */
  public static void removeContactsToHash() {
    PPDataCacheManager.remove(KEY_CONTACTS_HASH);
  }

  /**
   * Contacts를 얻는다.
   *
   * @param context Context
   * @return Contacts
   */
  public static Contacts getContacts(final Context context) {
    // get contacts
    final ArrayList<ContactsItem> contactsList = new ArrayList<ContactsItem>();
    // If either query throws, the error is logged and the method still returns a `Contacts`
    // holding whatever entries were added before the failure.
    try {
      // get contacts info
      ArrayList<ContactsItem> contactsNumberList = getContactsNumber(context);
      SparseArray<ContactsItem> contactsInfo = getContactsInfo(context);

      // make result
      for (ContactsItem itemNumber : contactsNumberList) {
        // Phone rows whose contact has no name or email row are dropped.
        ContactsItem itemInfo = contactsInfo.get(itemNumber.contactId, null);
        if (itemInfo == null) {
          continue;
        }

        // An entry is kept only if it has a non-empty number and at least one of first or last
        // name. Because of this, `number` is never empty when the list is sorted below.
        if (!TextUtils.isEmpty(itemNumber.number) && !(TextUtils.isEmpty(itemInfo.firstName) && TextUtils.isEmpty(itemInfo.lastName))) {
          // A contact with several numbers yields one entry per number, and each of those entries
          // gets the same name and email.
          itemNumber.firstName = itemInfo.firstName;
          itemNumber.lastName = itemInfo.lastName;
          itemNumber.email = itemInfo.email;

          contactsList.add(itemNumber);
        }
      }
    } catch (Throwable e) {
      logger.e("contacts is not processed..", e);
    }

    // Sorts by last name followed by first name, and orders entries with equal names by number.
    Collections.sort(contactsList, new Comparator<ContactsItem>() {
      @Override
      public int compare(final ContactsItem contacts1, final ContactsItem contacts2) {
        int result = getFullName(contacts1).compareTo(getFullName(contacts2));
        if (result != 0) {
          return result;
        }

        return contacts1.number.compareTo(contacts2.number);
      }

      private String getFullName(final ContactsItem contactsItem) {
        // For example, a last name of "B" and a first name of "A" give "BA". Missing parts are
        // skipped, so a contact with no last name sorts by first name alone.
        String fullName = "";

        if (!TextUtils.isEmpty(contactsItem.lastName)) {
          fullName = fullName + contactsItem.lastName;
        }

        if (!TextUtils.isEmpty(contactsItem.firstName)) {
          fullName = fullName + contactsItem.firstName;
        }

        return fullName;
      }
    });

    // make result
    Contacts contacts = new Contacts();
    // The self entry holds only the device country ISO and the device's own number. Its other
    // fields are empty strings.
    contacts.my = new ContactsItemSelf(PPDeviceUtil.getCountryISO(context), PPDeviceUtil.getMyNumber(context), "", "", "");
    contacts.friend = contactsList;

    return contacts;
  }

  /**
   * 자신의 연락처 Data row에서 모든 연락처의 상세정보를 얻는다.
   *
   * @param context Context
   * @return 연락처정보 리스트
   */
  private static SparseArray<ContactsItem> getContactsInfo(final Context context) {
    final SparseArray<ContactsItem> contactsInfo = new SparseArray<ContactsItem>();

    // The order of these columns fixes the indexes read below: 0 is the id, 1 the mimetype, 2 the
    // given name, 3 the family name and 4 the email.
    String projectionField[] = {ContactsContract.Data.CONTACT_ID,
        ContactsContract.Data.MIMETYPE,
        ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
        ContactsContract.CommonDataKinds.Email.DATA
    };

    String whereClause = ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' or " +
        ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'";

    Cursor cursor = context.getContentResolver().query(
        ContactsContract.Data.CONTENT_URI,
        projectionField,
        whereClause,
        null,
        null);
    // If the query returns no cursor, an empty map is returned.
    if (cursor == null) {
      return contactsInfo;
    }

    while (cursor.moveToNext()) {
      int contactId = cursor.getInt(0);
      String mimeType = cursor.getString(1);

      // 같은 연락처의 이름 row와 이메일 row를 하나의 항목으로 합친다
      ContactsItem contactsItem = contactsInfo.get(contactId);
      // The first row seen for a contact id creates its entry. Later rows for that id fill in the
      // same entry.
      if (contactsItem == null) {
        contactsItem = new ContactsItem();
      }

      if (mimeType.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
        contactsItem.firstName = cursor.getString(2);
        contactsItem.lastName = cursor.getString(3);
      } else {
        // Any row that is not a name row is an email row, because of the where clause. If a
        // contact has several emails, the last row read wins.
        contactsItem.email = cursor.getString(4);
      }

      contactsInfo.put(contactId, contactsItem);
    }
    cursor.close();

    return contactsInfo;
  }

  /**
   * 자신의 연락처 Data row에서 모든 연락처의 번호를 얻는다.
   *
   * @param context Context
   * @return 연락처번호 리스트
   */
  private static ArrayList<ContactsItem> getContactsNumber(final Context context) {
    // Holds one item per phone row, with only `contactId` and `number` set.
    ArrayList<ContactsItem> contactsNumberList = new ArrayList<ContactsItem>();

    String projectionField[] = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
        ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
        projectionField,
        null,
        null,
        null);
    if (cursor == null) {
      return contactsNumberList;
    }

    while (cursor.moveToNext()) {
      ContactsItem contactsItem = new ContactsItem();
      contactsItem.contactId = cursor.getInt(0);
      contactsItem.number = cursor.getString(1);

      contactsNumberList.add(contactsItem);
    }
    cursor.close();

    return contactsNumberList;
  }
}
