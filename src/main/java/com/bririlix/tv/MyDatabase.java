/*
 * Wraps a prebuilt SQLite database that ships as an app asset and is opened through
 * SQLiteAssetHelper. It serves the TV and radio channel catalogue, each channel's stream URLs,
 * favourites, per-URL quality votes and program reminders. Reader methods return cursors already
 * moved to the first row; the caller reads them and must close them. Write methods run their SQL
 * directly and close any cursor they open. Each tv_ method has a radio_ twin over parallel tables,
 * and a channel's quality_like/quality_unlike counts are seeded from its enabled URL rows, then
 * shifted whenever a URL's user_active flag is toggled.
 */
package com.bririlix.tv;

import com.bririlix.tv.common.Codec;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class MyDatabase extends SQLiteAssetHelper {
	private static final int DATABASE_VERSION = 7;
	private static final String DATABASE_NAME = "mysqlite.db";
	private String TAG = "AAA";
	

    /**
     * Shared by every caller of getInstance; built from the application context so it holds no
     * Activity.
     */
    private static MyDatabase sInstance;

	public MyDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    // SQLiteAssetHelper replaces any older on-device copy with the asset database instead of
	    // migrating it, so rows written locally (favourites, votes, reminders) do not survive a
	    // version bump.
	    setForcedUpgradeVersion(DATABASE_VERSION);
	}
	
    /**
     * Singleton
     */
    public static MyDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

	
	/**
	 * catid "0" means every category. quality "0" becomes a ceiling of 100. Example: catid "3",
	 * quality "2", search "news" binds ["3","2","%news%","%news%"]. That returns channels in
	 * category 3 that have at least one enabled URL of quality <= 2 and whose name or desc
	 * contains "news". An empty search binds "%%", which matches any non-null text.
	 */
	public Cursor getChannelListTV(String catid,String quality,String search) {
		String Qcat      = "";
		SQLiteDatabase db = this.getReadableDatabase();
		List<String> args = new ArrayList<String>();
		// Arguments are appended in the order their placeholders appear in the SQL: category, then
		// quality, then the two LIKE terms.
		if(!catid.equals("0")){
			Qcat = "tv.cat = ? AND ";
			args.add(catid);
		}
		if(quality.equals("0")){ quality = "100"; }
		// The inner join drops channels with no qualifying URL. GROUP BY then folds the rest to
		// one row per channel, with count_channel holding the number of qualifying URLs.
		String Qjoin = " INNER JOIN tv_channels_url AS url ON tv._id = url.channel ";
		Qcat += " url.quality <= ? AND url.enable = 1 AND ";
		args.add(quality);
		args.add("%"+search+"%");
		args.add("%"+search+"%");
		String QGROUP = " GROUP BY tv._id ";
		Cursor c = db.rawQuery("SELECT tv._id, tv.name , tv.icon , tv.desc , tv.fav, tv.quality_like, tv.quality_unlike, tv._id AS counter, Count(url.channel) AS count_channel FROM tv_channels AS tv "+Qjoin+"WHERE "+Qcat+" ( tv.name LIKE ? OR tv.desc LIKE ? ) AND tv.enable=1 "+QGROUP+" ORDER BY tv._sort ASC", args.toArray(new String[args.size()]));
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Radio twin of getChannelListTV, with the same argument rules and placeholder order.
	 */
	public Cursor getChannelListRadio(String catid,String quality,String search) {
		String Qcat      = "";
		SQLiteDatabase db = this.getReadableDatabase();
		List<String> args = new ArrayList<String>();
		if(!catid.equals("0")){
			Qcat = "ra.cat = ? AND ";
			args.add(catid);
		}
		if(quality.equals("0")){ quality = "100"; }
		String Qjoin = " INNER JOIN radio_channels_url AS url ON ra._id = url.channel ";
		Qcat += " url.quality <= ? AND url.enable = 1 AND ";
		args.add(quality);
		args.add("%"+search+"%");
		args.add("%"+search+"%");
		String QGROUP = " GROUP BY ra._id ";
		Cursor c = db.rawQuery("SELECT ra._id, ra.name , ra.icon , ra.desc , ra.fav , ra.quality_like, ra.quality_unlike, ra._id AS counter , Count(url.channel) AS count_channel FROM radio_channels AS ra "+Qjoin+"WHERE "+Qcat+"  ( ra.name LIKE ? OR ra.desc LIKE ? ) AND ra.enable=1 "+QGROUP+" ORDER BY ra._sort ASC", args.toArray(new String[args.size()]));
		c.moveToFirst();
		return c;
	}
	
	
	/**
	 * Counts reminders whose showed flag is 0; returns 0 when there are none.
	 */
	public int getReminderCount() {
		int count = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT Count(re._id) AS reminder_count "+" FROM reminder as re "+" WHERE re.showed = 0 ", null);
		if (c.moveToFirst()) {
			count = c.getInt(c.getColumnIndex("reminder_count"));
		}
		c.close();
		return count;
	}
	
	/**
	 * A null id means any id, and showed -1 means any showed value. Example: id "5", showed 0
	 * yields " WHERE re._id = ? AND re.showed = 0". id null, showed 1 yields " WHERE re.showed =
	 * 1". With both absent there is no WHERE and every reminder is returned.
	 */
	public Cursor getReminder(String id,int showed) {
		String Qwhere = "";
		SQLiteDatabase db = this.getReadableDatabase();
		String Qid = "";
		String Qshowed = "";
		List<String> args = new ArrayList<String>();
		if(id != null){ Qid = "  re._id = ? "; args.add(id); }
		if(showed != -1){ Qshowed = " re.showed = "+showed+" "; }
		
		// A fragment longer than one character has been set, since unset fragments stay empty;
		// this decides whether WHERE or AND joins the showed condition.
		if(Qid.length() > 1){ Qwhere = " WHERE "+Qid+" "; }
		if(Qwhere.length() > 1){ if(Qshowed.length() > 1){ Qwhere += " AND "+Qshowed+" "; } }
		else{ if(Qshowed.length() > 1){ Qwhere = " WHERE "+Qshowed+" "; } }
		
		Cursor c = db.rawQuery("SELECT re._id, re.channel_id , re.channel_title , re.icon  , re.program_title , re.reminder_time , re.mode , re.showed , re.showed AS showed2  FROM reminder as re "+Qwhere+" ", args.toArray(new String[args.size()]));
		c.moveToFirst();
		return c;
	}
	
	public void deleteReminder(String _id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c;
		// Null or empty ids are replaced with "-1" so a real string is always bound to the
		// placeholder.
		if (_id == null || _id.equals("")){_id = "-1";}
		c = db
				.rawQuery("Delete "
						+ "FROM reminder WHERE "
						+ "_id = ?  ", new String[]{_id});
		// A statement passed to rawQuery only runs when its cursor is first moved, so this call is
		// what performs the delete.
		c.moveToFirst();
		c.close();
	}
	
	/**
	 * chid "0" leaves out the WHERE clause and the arguments, returning every TV channel instead
	 * of one.
	 */
	public Cursor getChannelTV(String chid) {
		String Qcat      = "";
		String[] args = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if(!chid.equals("0")){
			Qcat = "WHERE a._id = ? ";
			args = new String[]{chid};
		}
		Cursor c = db.rawQuery("SELECT a._id, a.name , a.icon  , a.desc  , a.text  , a.freq , a.fav  , a.site  , a.email  , a.phone  , a.address , a.epg_url , a.epg_mode  FROM tv_channels as a "+Qcat+" ", args);
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Radio twin of getChannelTV; chid "0" likewise returns all radio channels.
	 */
	public Cursor getChannelRadio(String chid) {
		String Qcat      = "";
		String[] args = null;
		SQLiteDatabase db = this.getReadableDatabase();
		if(!chid.equals("0")){
			Qcat = "WHERE a._id = ? ";
			args = new String[]{chid};
		}
		Cursor c = db.rawQuery("SELECT a._id, a.name , a.icon  , a.desc  , a.text  , a.freq , a.fav  , a.site  , a.email  , a.phone  , a.address , a.epg_url , a.epg_mode   FROM radio_channels as a "+Qcat+" ", args);
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Only enabled URLs of one channel, lowest quality first and then slowest speed first, so the
	 * first row is the lightest stream.
	 */
	public Cursor getTVQuality(String chid) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT a._id, a.url , a.speed , a.format , a.resoluation, a.quality , a.user_active FROM tv_channels_url as a WHERE a.channel = ? AND a.enable=1  ORDER BY a.quality ASC , a.speed ASC ", new String[]{chid});
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Radio twin of getTVQuality, with the same ordering but fewer columns.
	 */
	public Cursor getRadioQuality(String chid) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT a._id, a.url , a.speed , a.quality , a.user_active FROM radio_channels_url as a WHERE a.channel = ? AND a.enable=1  ORDER BY a.quality ASC , a.speed ASC ", new String[]{chid});
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Every TV channel flagged fav = 1, in catalogue order.
	 */
	public Cursor getFavChannelListTV() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT a._id, a.name , a.icon  , a.desc  , a.text  , a.freq , a.fav , a.quality_like, a.quality_unlike, a._id AS counter FROM tv_channels AS a WHERE a.fav = 1   ORDER BY a._sort ASC", null);
		c.moveToFirst();
		return c;
	}
	
	public Cursor getTV_QualityActive(String quality_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT a._id, a.user_active FROM tv_channels_url AS a WHERE a._id = ?  ", new String[]{quality_id});
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Stores toggle on the URL row and then moves one vote on its channel. A toggle of 1 moves a
	 * vote from unlike to like; any other value moves it back. Example: like 3, unlike 0, toggle 0
	 * gives like 2, unlike 1. The counts only stay meaningful if the flag really changes between
	 * calls.
	 */
	public void saveTV_QualityActive(String quality_id,String channel_id,int toggle) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c;
		// Forcing the cursor with moveToFirst is what runs this UPDATE before the vote counts
		// change.
		c = db.rawQuery("UPDATE tv_channels_url SET user_active="+toggle+" WHERE _id = ?  ", new String[]{quality_id});
		c.moveToFirst();
		c.close();
		//Update tv
		if(toggle == 1){
			db.execSQL("UPDATE tv_channels SET quality_like=quality_like+1 , quality_unlike=quality_unlike-1 WHERE _id = ?  ", new Object[]{channel_id});
		}else{
			db.execSQL("UPDATE tv_channels SET quality_like=quality_like-1 , quality_unlike=quality_unlike+1 WHERE _id = ?  ", new Object[]{channel_id});
		}
	}
	
	public Cursor getRadio_QualityActive(String quality_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT a._id, a.user_active FROM radio_channels_url AS a WHERE a._id = ?  ", new String[]{quality_id});
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Radio twin of saveTV_QualityActive, with the same vote arithmetic.
	 */
	public void saveRadio_QualityActive(String quality_id,String channel_id,int toggle) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c;
		c = db.rawQuery("UPDATE radio_channels_url SET user_active="+toggle+" WHERE _id = ?  ", new String[]{quality_id});
		c.moveToFirst();
		c.close();
		//Update radio
		if(toggle == 1){
			db.execSQL("UPDATE radio_channels SET quality_like=quality_like+1 , quality_unlike=quality_unlike-1 WHERE _id = ?  ", new Object[]{channel_id});
		}else{
			db.execSQL("UPDATE radio_channels SET quality_like=quality_like-1 , quality_unlike=quality_unlike+1 WHERE _id = ?  ", new Object[]{channel_id});
		}
	}
	
	public Cursor getTVFav(String name_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT a._id, a.fav FROM tv_channels AS a WHERE a._id = ?  ", new String[]{name_id});
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Writes toggle as the fav flag; a value of 1 puts the channel into getFavChannelListTV.
	 */
	public void saveTVFav(String name_id,int toggle) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c;
		c = db.rawQuery("UPDATE tv_channels SET fav="+toggle+" WHERE _id = ?  ", new String[]{name_id});
		c.moveToFirst();
		c.close();
	}

	/**
	 * Every radio channel flagged fav = 1, in catalogue order.
	 */
	public Cursor getFavChannelListRadio() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT a._id, a.name , a.icon  , a.desc  , a.text  , a.freq , a.fav , a.quality_like, a.quality_unlike, a._id AS counter FROM radio_channels AS a WHERE a.fav = 1   ORDER BY a._sort ASC", null);
		c.moveToFirst();
		return c;
	}
	
	
	public Cursor getRadioFav(String name_id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT a._id, a.fav FROM radio_channels AS a WHERE a._id = ?  ", new String[]{name_id});
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Rewrites each TV URL in place with Codec.encode of its current value. A second run would
	 * encode the already encoded text again, so this is a one-off pass.
	 */
	public void initTV_EncryptStreamUrl(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(" SELECT tv._id , tv.url  FROM tv_channels_url AS tv ", null);
        c.moveToFirst();
        // The loop body handles the first row before testing for more, so the table is expected to
        // hold at least one row.
        do {
        	String url = Codec.encode(c.getString(1));
        	Log.d(TAG, "url="+c.getString(1)+"      encrypt="+url);
        	db.execSQL("UPDATE tv_channels_url SET url=? WHERE _id = "+c.getInt(0)+"  ", new Object[]{url});
        } while (c.moveToNext());
        c.close();
	}
	
	
	/**
	 * Radio twin of initTV_EncryptStreamUrl, without the log line.
	 */
	public void initRadio_EncryptStreamUrl(){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(" SELECT radio._id , radio.url  FROM radio_channels_url AS radio ", null);
        c.moveToFirst();
        do {
        	String url = Codec.encode(c.getString(1));
        	db.execSQL("UPDATE radio_channels_url SET url=? WHERE _id = "+c.getInt(0)+"  ", new Object[]{url});
        } while (c.moveToNext());
        c.close();
	}
	
	
	/**
	 * The left join keeps enabled channels that have no enabled URL, giving them a count of 0.
	 * Each channel's count then becomes its quality_like, with quality_unlike reset to 0. Example:
	 * a channel with 3 enabled URLs ends with like 3, unlike 0. saveTV_QualityActive later shifts
	 * votes from this baseline.
	 */
	public void initTV_QualityCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(" SELECT tv._id , Count(url.channel) AS count_channel "
								+" FROM tv_channels AS tv "
								+" LEFT JOIN tv_channels_url AS url ON tv._id = url.channel AND url.enable = 1 "
								+" WHERE "
								+"tv.enable = 1 GROUP BY tv._id ", null);
        c.moveToFirst();
        do {
        	saveTVQualityCount(c.getInt(0),c.getInt(1));
        	} while (c.moveToNext());
        c.close();
	}
	
	
	/**
	 * Radio twin of initTV_QualityCount, feeding saveRadioQualityCount.
	 */
	public void initRadio_QualityCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(" SELECT radio._id , Count(url.channel) AS count_channel "
								+" FROM radio_channels AS radio "
								+" LEFT JOIN radio_channels_url AS url ON radio._id = url.channel AND url.enable = 1 "
								+" WHERE "
								+"radio.enable = 1 GROUP BY radio._id ", null);
        c.moveToFirst();
        do {
        	saveRadioQualityCount(c.getInt(0),c.getInt(1));
        	} while (c.moveToNext());
        c.close();
	}
	
	
	/**
	 * Overwrites both vote counters for one radio channel; called once per channel by
	 * initRadio_QualityCount.
	 */
	public void saveRadioQualityCount(int ch_id,int ch_count) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("UPDATE radio_channels SET quality_like="+ch_count+" , quality_unlike=0 WHERE _id = "+ch_id+"  ", null);
        c.moveToFirst();
        c.close();
	}
	

	
	/**
	 * Overwrites both vote counters for one TV channel; called once per channel by
	 * initTV_QualityCount.
	 */
	public void saveTVQualityCount(int ch_id,int ch_count) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("UPDATE tv_channels SET quality_like="+ch_count+" , quality_unlike=0 WHERE _id = "+ch_id+"  ", null);
        c.moveToFirst();
        c.close();
	}
	
	
	/**
	 * Writes toggle as the radio channel's fav flag; 1 makes it appear in getFavChannelListRadio.
	 */
	public void saveRadioFav(String name_id,int toggle) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c;
		c = db.rawQuery("UPDATE radio_channels SET fav="+toggle+" WHERE _id = ?  ", new String[]{name_id});
		c.moveToFirst();
		c.close();
	}
	
	
	/**
	 * Rewrites every reminder field except showed. String.valueOf turns a null title, time or id
	 * into the text "null", while icon and channel_id are bound as given.
	 */
	public void updateReminder(String reminderID , int mode, String icon , String channel_id ,String channel_title ,String program_title, String reminder_time) {
        SQLiteDatabase db = this.getReadableDatabase();
        db
        .execSQL(
					"UPDATE reminder SET mode="+mode+
	               				" , icon=?"+
								" , channel_id=?"+
	               				" , channel_title=?"+
	               				" , program_title=?"+
	               				" , reminder_time=?"+
						    " WHERE _id = ?  "
						    , new Object[]{icon, channel_id, String.valueOf(channel_title), String.valueOf(program_title), String.valueOf(reminder_time), String.valueOf(reminderID)});
	}
	
	/**
	 * Any non-zero showed value removes the reminder from getReminderCount.
	 */
	public void updateReminderShowed(String reminderID , int showed) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db
        .rawQuery(
					"UPDATE reminder SET showed="+showed+
						    " WHERE _id = ?  "
						    , new String[]{String.valueOf(reminderID)});
        c.moveToFirst();
        c.close();
	}
	
	/**
	 * Every value is bound as a string, so a null icon or title is stored as "null"; _id and
	 * showed are left to the table.
	 */
	public void addReminder(int mode, String icon , String channel_id ,String channel_title ,String program_title, String reminder_time) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db
				        .rawQuery(
									"INSERT INTO reminder  ( "+
							               					"mode, icon, channel_id, channel_title, program_title, reminder_time"+
	               											" ) VALUES"+
	               											" ( ?, ?, ?, ?, ?, ? ) ",
									new String[]{String.valueOf(mode), String.valueOf(icon), String.valueOf(channel_id), String.valueOf(channel_title), String.valueOf(program_title), String.valueOf(reminder_time)});
	    c.moveToFirst();
        c.close();
	}
	
	
}
