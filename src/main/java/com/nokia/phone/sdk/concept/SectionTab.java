package com.nokia.phone.sdk.concept;

import com.nokia.phone.sdk.concept.util.config.ConfigurationBase;
import com.nokia.phone.sdk.concept.util.xml.XMLElement;

import java.awt.BorderLayout;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A preferences tab over one section of the configuration's device_info: a
 * table with the name and value attributes of the section's entries. load()
 * fills the table from the configuration, store() writes the table back into
 * it, showDefaults() shows the values the section had when it was first read.
 */
class SectionTab extends JPanel {

    private String sectionName;
    protected DefaultTableModel model = new DefaultTableModel(new Object[] {"Name", "Value"}, 0) {
        public boolean isCellEditable(int row, int column) {
            // Only values can be edited; names stay as read, because store pairs rows with entries
            // by position.
            return column == 1;
        }
    };
    protected JTable table = new JTable(model);
    private Hashtable defaults;

    SectionTab(String sectionName) {
        this.sectionName = sectionName;
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** The entries of the section, or none when the configuration has no such section. */
    protected XMLElement[] entries() {
        ConfigurationBase config = SimulatorBase.getConfigurationBase();
        // A missing configuration, root, device_info or section gives an empty array, never null.
        XMLElement info = config == null || config.getConfigRoot() == null ? null
                : config.getConfigRoot().getChild("device_info");
        XMLElement section = info == null ? null : info.getChild(sectionName);
        return section == null ? new XMLElement[0] : section.getChildren();
    }

    void load() {
        // Ends an edit in progress so its value is not written into a refilled row.
        stopEditing();
        XMLElement[] entries = entries();
        model.setRowCount(0);
        Hashtable values = new Hashtable();
        for (int i = 0; i < entries.length; i++) {
            String name = entries[i].getAttributeValue("name");
            String value = entries[i].getAttributeValue("value");
            model.addRow(new Object[] {name, value == null ? "" : value});
            // Entries without a name are shown but get no default, since Hashtable takes no null
            // key.
            if (name != null) {
                values.put(name, value == null ? "" : value);
            }
        }
        // Defaults come from the first load only; later loads leave them alone.
        if (defaults == null) {
            defaults = values;
        }
    }

    void store() {
        stopEditing();
        XMLElement[] entries = entries();
        // Rows and entries are matched by index; extra rows or entries are skipped.
        for (int i = 0; i < entries.length && i < model.getRowCount(); i++) {
            String value = String.valueOf(model.getValueAt(i, 1));
            // An entry without a value attribute gets one only when the new value is not empty.
            if (entries[i].containsAttribute("value") || value.length() > 0) {
                entries[i].setAttribute("value", value);
            }
        }
    }

    void showDefaults() {
        if (defaults == null) {
            // This first load also replaces whatever the table showed.
            load();
        }
        stopEditing();
        for (int i = 0; i < model.getRowCount(); i++) {
            Object value = defaults.get(model.getValueAt(i, 0));
            // Rows whose name has no default keep their current value.
            if (value != null) {
                model.setValueAt(value, i, 1);
            }
        }
    }

    private void stopEditing() {
        if (table.isEditing()) {
            // Commits the editor's value into the model.
            table.getCellEditor().stopCellEditing();
        }
    }
}
