/*
 * Tests the MMS live-radio screen. The screen hosts its tabs as child activities under the ids
 * Module1, Module2 and Module4, and drives AACPlayerService through start intents that carry a
 * RADIO_MSG code. Robolectric only records those service intents, so the stream test builds the
 * service itself and feeds it each recorded intent in order. The vote tests read
 * MsmediaApplication.voteList, which fills from the screen's poll, and open an item by its row in
 * the popup list. Each test logs in with its own user id, so server records from one test do not
 * match another test's checks.
 */
package com.dravovel.mcpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.MmsPlayerActivity;
import com.welmemex.msmedia.RLInteractiveActivity;
import com.welmemex.msmedia.RLRadioliveActivity;
import com.welmemex.msmedia.RLVoteActivity;
import com.welmemex.msmedia.service.AACPlayerService;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The MMS live-radio screen and its live, interaction and vote tabs. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest extends MediaSupport {

	/** Started for a channel with the extras the screen reads. */
	private MmsPlayerActivity openRadio() {
		// Channel 101, 新闻广播, is the default for most tests.
		return openRadio("101", "新闻广播");
	}

	private MmsPlayerActivity openRadio(String channelID, String name) {
		Intent i = new Intent(app, MmsPlayerActivity.class).putExtra("fromwhere", "first")
				.putExtra("channelID", channelID).putExtra("c_name", name);
		return Robolectric.buildActivity(MmsPlayerActivity.class, i).setup().get();
	}

	@Test
	public void radioScreenStartsTheStreamAndShowsTheSchedule() {
		MmsPlayerActivity radio = openRadio();
		assertEquals("新闻广播", ((TextView) radio.findViewById(R.id.nameTxt)).getText().toString());
		// The intent sent on opening carries RADIO_MSG 20, and the one from the pause tap below
		// carries 21. Its url must equal the live stream address kept in RuntimeVariable.
		Intent play = nextService(AACPlayerService.class);
		assertEquals(20, play.getIntExtra("RADIO_MSG", 0));
		assertEquals(RuntimeVariable.LIVE_PLAY_URL, play.getStringExtra("url"));
		assertTrue(play.getStringExtra("url").startsWith("http://"));
		RLRadioliveActivity live = (RLRadioliveActivity) radio.getLocalActivityManager().getActivity("Module1");
		ListView schedule = live.findViewById(R.id.radiolive_list);
		waitFor(() -> schedule.getAdapter().getCount() > 0);
		// The list must show exactly the schedule beans stored in RuntimeVariable, one row each.
		assertEquals(RuntimeVariable.programScheduleBeans.size(), schedule.getAdapter().getCount());

		// The service is built with the first intent, then given each later intent with rising
		// start ids 1, 2 and 3, in the order the screen sent them.
		ServiceController<AACPlayerService> aac = Robolectric.buildService(AACPlayerService.class, play).create().startCommand(0, 1);
		// Pause, then play again: the loading dialog closes once the stream has started.
		radio.findViewById(R.id.pauseImg).performClick();
		Intent pause = nextService(AACPlayerService.class);
		assertEquals(21, pause.getIntExtra("RADIO_MSG", 0));
		aac.withIntent(pause).startCommand(0, 2);
		radio.findViewById(R.id.pauseImg).performClick();
		// The second tap on the same button plays again. The loading dialog it shows must close
		// only after the service has handled the third intent.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		aac.withIntent(nextService(AACPlayerService.class)).startCommand(0, 3);
		waitFor(() -> !loading.isShowing());
		aac.destroy();
	}

	@Test
	public void interactionTabListsAndSendsText() {
		loggedInAs("1003");
		MmsPlayerActivity radio = openRadio();
		// Takes the start intent off the queue; these tests do not check it.
		nextService(AACPlayerService.class);
		radio.findViewById(R.id.InteractiveImg).performClick();
		RLInteractiveActivity talk = (RLInteractiveActivity) radio.getLocalActivityManager().getActivity("Module4");
		// The tab first loads the programme's comments behind a progress dialog.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		EditText input = talk.findViewById(R.id.textEtxt);
		input.setText("收音机前的听友早上好");
		talk.findViewById(R.id.sendbtn).performClick();
		waitFor(() -> "发送成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The input being empty after the success toast shows the screen clears the text once it
		// is sent.
		assertEquals("", input.getText().toString());
		// Opening the tab again lists the programme's comments, the new one among them.
		radio.findViewById(R.id.InteractiveImg).performClick();
		// The tab activity is fetched again after the second tap, since the manager may now hold a
		// new instance.
		RLInteractiveActivity again = (RLInteractiveActivity) radio.getLocalActivityManager().getActivity("Module4");
		ListView comments = again.findViewById(R.id.interactive_listview);
		waitFor(() -> comments.getAdapter().getCount() > 0);
		// The new comment is expected in row 0, so the list must put the latest comment first.
		assertEquals("收音机前的听友早上好", ((TextView) comments.getAdapter().getView(0, null, comments)
				.findViewById(R.id.commentTtxt)).getText().toString());
	}

	@Test
	public void voteTabCastsAVote() {
		loggedInAs("1004");
		MmsPlayerActivity radio = openRadio();
		nextService(AACPlayerService.class);
		// The 30 s poll brings the programme's vote with its options.
		waitFor(() -> pushed("v1") >= 0);
		RLVoteActivity vote = openVote(radio, pushed("v1"));
		assertEquals("你最爱听哪个时段？", ((TextView) vote.findViewById(R.id.txtTitle)).getText().toString());
		ListView options = vote.findViewById(R.id.vote_options_lst);
		assertEquals(3, options.getAdapter().getCount());
		((CheckBox) options.getAdapter().getView(1, null, options).findViewById(R.id.vote_opt_cbox)).setChecked(true);
		vote.findViewById(R.id.confirmbtn).performClick();
		waitFor(() -> "投票成功!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void voteTabOpensPushedActivityAndVote() {
		loggedInAs("1005");
		MmsPlayerActivity radio = openRadio("102", "音乐广播");
		nextService(AACPlayerService.class);
		waitFor(() -> pushed("a2") >= 0 && pushed("v3") >= 0);
		// the pushed question shows its page, and 我要参与 signs the user up
		RLVoteActivity page = openVote(radio, pushed("a2"));
		WebView web = page.findViewById(R.id.buy_webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("/business/live/activity/detail/a2/")); // loaded from a thread of its own
		Button join = page.findViewById(R.id.confirmbtn);
		assertEquals("我要参与", join.getText().toString());
		join.performClick();
		waitFor(() -> "参与成功!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// Besides the toast, the server's join record for user 1005 must include a2.
		assertTrue(server.content().joined("1005").contains("a2"));
		// the pushed vote offers its options and can be cast
		RLVoteActivity vote = openVote(radio, pushed("v3"));
		ListView options = vote.findViewById(R.id.vote_options_lst);
		assertEquals(2, options.getAdapter().getCount());
		((CheckBox) options.getAdapter().getView(0, null, options).findViewById(R.id.vote_opt_cbox)).setChecked(true);
		vote.findViewById(R.id.confirmbtn).performClick();
		waitFor(() -> "投票成功!".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// One vote for 老歌 in v3 shows that the checked first option is the one sent.
		assertEquals(1, (int) server.live().tally("v3").get("老歌"));
	}

	/** The row of the radio screen's vote list that holds this id, or -1. */
	private static int pushed(String id) {
		// Scans the maps in order and compares each one's id entry, and the first match wins. -1
		// lets a waitFor keep polling until the pushed item arrives.
		for (int k = 0; k < MsmediaApplication.voteList.size(); k++)
			if (id.equals(MsmediaApplication.voteList.get(k).get("id")))
				return k;
		return -1;
	}

	private RLVoteActivity openVote(MmsPlayerActivity radio, int row) {
		// The vote button opens a popup holding the list of pushed items. Clicking a row loads
		// that item into the Module2 tab, which is returned.
		radio.findViewById(R.id.voteImg).performClick();
		ListView votes = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.votelst);
		shadowOf(votes).performItemClick(row);
		return (RLVoteActivity) radio.getLocalActivityManager().getActivity("Module2");
	}
}
