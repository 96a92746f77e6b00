// Stand-in for the host's panel helper that detail panels create; the module only constructs it.
package shared.support;

public class PanelHelper {
   public PanelHelper(boolean readOnly) {
   }
}
