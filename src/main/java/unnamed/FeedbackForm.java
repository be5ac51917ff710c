/*
 * Shows a form for a feedback message with optional phone and qqField numbers, and on OK posts it
 * to the feedback URL as a UTF-8 body. commandAction does all the work. It checks the message,
 * builds the body with the user id, a GMT date and the channel id, and sends the request. It then
 * shows a tip and goes back without waiting. The request callbacks are empty, so the result of the
 * post is never reported to the user.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.tencent.mqqmusic.AppConfig;

public final class FeedbackForm extends Form implements SongListener,
		CommandListener {

	private Command okCommand;
	private Command cancelCommand;
	private TextField contentField;
	private TextField phoneField;
	private TextField qqField;
	private Display display;
	

	public FeedbackForm() {
		super(Strings.get("m022"));
		this.okCommand = new Command(Strings.get("m047"), Command.SCREEN, 0);
		this.cancelCommand = new Command(Strings.get("m035"), Command.BACK, 1);
		this.display = AppContext.getInstance().getDisplay();
		// The message holds up to 200 characters, and each of the two number fields takes up to 11
		// digits.
		this.contentField = new TextField(Strings.get("t055"), "", 200, TextField.ANY);
		this.append(this.contentField);
		this.phoneField = new TextField(Strings.get("t056"), "", 11, TextField.NUMERIC);
		this.append(this.phoneField);
		this.qqField = new TextField(Strings.get("t057"), "", 11, TextField.NUMERIC);
		this.append(this.qqField);
		this.addCommand(this.okCommand);
		this.addCommand(this.cancelCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command cmd, Displayable displayable) {
		if (cmd.equals(this.okCommand)) {
			String content = this.contentField.getString();
			String phone = this.phoneField.getString();
			String qq = this.qqField.getString();
			// Null strings become empty so that the length checks below cannot throw.
			if (content == null)
				content = "";
			if (phone == null)
				phone = "";
			if (qq == null)
				qq = "";
			// A message under 5 characters shows a 2-second alert and leaves the form open without
			// sending anything.
			if (content.length() < 5) {
				Alert alert = new Alert("");
				alert.setString(Strings.get("t058"));
				alert.setType(AlertType.CONFIRMATION);
				alert.setTimeout(2000);
				this.display.setCurrent(alert);
				return;
			}
			StringBuffer sb = new StringBuffer(Strings.get("d017"));
			sb.append(content).append("&uid=");
			sb.append(SessionInfo.getInstance().getUserId()).append("&time=");
			
			// The date uses GMT. MONTH is zero-based, hence the +1, and single digits get a
			// leading zero, so month 3 prints as 03.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			calendar.setTime(new Date());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			
			StringBuffer date = new StringBuffer();
			date.append(year);
			date.append("-");
			if (month < 10) {
				date.append("0");
			}
			
			date.append(month);
			date.append("-");
			if (day < 10) {
				date.append("0");
			}
			
			date.append(day);
			sb.append(date.toString());
			// Every appended part ends with '&', so deleteCharAt drops exactly one trailing
			// separator. With neither number given, the body ends at the channel id.
			sb.append(Strings.get("d018")).append(Preferences.getChannelId())
					.append("&");
			if (phone.length() > 0)
				sb.append("mobile=").append(phone).append("&");
			if (qq.length() > 0)
				sb.append("qq=").append(qq).append("&");
			sb.deleteCharAt(sb.length() - 1);
			String body = sb.toString();
			
			try {
				HttpRequest req = new HttpRequest(AppConfig.feedbackUrl, body.getBytes("UTF-8"), this);
				req.setMethod("POST");
				MenuController.getInstance();
				MenuController.sendRequest(req);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The tip and the return happen even when encoding failed and nothing was sent.
			MenuController.getInstance().showTip(0, false, Strings.get("t015"), null, null);
			AppContext.getInstance().goBack();
		} else if (cmd.equals(this.cancelCommand)) {
			AppContext.getInstance().goBack();
		}
	}

	public final void onRequestDone(HttpRequest oldSong, HttpRequest newSong) {}

	public final void onRequestFailed(HttpRequest oldSong, HttpRequest newSong) {}

	public final boolean onRequestPhase(HttpRequest oldSong, HttpRequest newSong,
			int reason) {
		return true;
	}

	public final void onRequestTimedOut(HttpRequest oldSong, HttpRequest newSong) {}
}
