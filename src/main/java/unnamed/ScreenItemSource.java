/*
 * Contract for a paged screen's data source, as ErrorReporter implements it: commands per page,
 * command and result handling, request text, paging sizes and an empty-list view.
 */
package unnamed;

public interface ScreenItemSource {
   Group getRecord();

   ErrorInfo[] buildCommands(BaseScreen screen, int pageIndex, int pageCount);

   ErrorInfo getDefaultCommand();

   void handleCommand(int command);

   boolean onResult(Group group, int action, int status);

   String buildReport(int code, int subCode, LyricPage page, Object payload);

   int getPageStep();

   int getPageLength();

   boolean keepsPage();

   boolean cachesFirstBlock();

   Widget createMessageView();
}
