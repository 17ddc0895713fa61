package rs.cynelin.expedit.common.gui.visual.views;


// abstract class (generic Eclipse ViewPart, record list)
public abstract class AbstractRecordListView<T> extends AbstractBaseViewPart {
    public void refresh() {  }
}
