package rs.cynelin.expedit.common.gui.visual.views;

/**
 * A view editing one record; it holds the record until it is saved or replaced.
 */
public abstract class AbstractRecordEditorView<T> extends AbstractBaseViewPart
{
    private T m_record;

    /**
     * @return a new record with the default values
     */
    protected abstract T createDefaultRecord();

    /**
     * Shows the held record in the view's controls.
     */
    protected abstract void showRecord(T p_record);

    public T getRecord()
    {
        return m_record;
    }

    protected void setRecord(T p_record)
    {
        m_record = p_record;
        showRecord(p_record);
    }

    /**
     * Drops the held record and starts a new default one.
     *
     * @param p_setFocus true to give the view the focus afterwards
     */
    public void loadDefaultRecord(boolean p_setFocus)
    {
        setRecord(createDefaultRecord());
        if (p_setFocus)
        {
            setFocus();
        }
    }
}
