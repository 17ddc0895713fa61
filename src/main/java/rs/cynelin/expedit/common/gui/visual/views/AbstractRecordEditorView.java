package rs.cynelin.expedit.common.gui.visual.views;


// abstract class (generic Eclipse ViewPart, record editor)
public abstract class AbstractRecordEditorView<T> extends AbstractBaseViewPart {
    public void loadDefaultRecord(boolean p1) {  }
}
