/*
 * Base for table views of records. createPartControl builds a bordered, multi-selection table with
 * headers and grid lines. It then lets the subclass add its columns through addColumn and fills
 * the rows from getRecords. refresh later reloads the rows from the same source. Each column turns
 * a record into cell text through a function the subclass supplies. addColumn needs the viewer, so
 * it can only be called once createPartControl has made it, which is why it is called from
 * createColumns.
 */
package rs.cynelin.expedit.common.gui.visual.views;

import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A view listing records of one type in a table, one column per shown field.
 */
public abstract class AbstractRecordListView<T> extends AbstractBaseViewPart
{
    /**
     * Null until createPartControl runs; refresh checks for that.
     */
    private TableViewer m_viewer;

    /**
     * @return the records to show
     */
    protected abstract List<T> getRecords();

    /**
     * Adds the columns through {@link #addColumn(String, int, Function)}.
     */
    protected abstract void createColumns();

    @Override
    public void createPartControl(Composite p_parent)
    {
        m_viewer = new TableViewer(p_parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        m_viewer.getTable().setHeaderVisible(true);
        m_viewer.getTable().setLinesVisible(true);
        m_viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Columns are added before the first refresh, so every column has its label provider when
        // the input is set.
        createColumns();
        refresh();
    }

    protected void addColumn(String p_title, int p_width, final Function<T, String> p_text)
    {
        TableViewerColumn l_column = new TableViewerColumn(m_viewer, SWT.LEFT);
        l_column.getColumn().setText(p_title);
        l_column.getColumn().setWidth(p_width);
        l_column.setLabelProvider(new ColumnLabelProvider()
        {
            @SuppressWarnings("unchecked")
            @Override
            public String getText(Object p_element)
            {
                String l_text = p_text.apply((T) p_element);
                // A null from the column function shows as an empty cell rather than failing.
                return l_text == null ? "" : l_text;
            }
        });
    }

    /**
     * Reloads the records into the table.
     */
    public void refresh()
    {
        // Makes refresh a no-op when it is called before the controls exist or after they are
        // disposed, for example by a change listener.
        if (m_viewer != null && !m_viewer.getControl().isDisposed())
        {
            m_viewer.setInput(getRecords());
        }
    }

    @Override
    public void setFocus()
    {
        m_viewer.getControl().setFocus();
    }
}
