/* Stand-in for the host platform (kd.bos): raw SQL, handed on to the stand-in's in-memory H2 database (table t_lic_license). */
package kd.bos.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import standin.Host;

public class DB {

    public static boolean existColumn(DBRoute route, String tableName, String columnName) {
        try (ResultSet columns = Host.db().getMetaData()
                .getColumns(null, null, tableName.toUpperCase(), columnName.toUpperCase())) {
            return columns.next();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        List<Row> rows = new ArrayList<>();
        try (Statement statement = Host.db().createStatement(); ResultSet result = statement.executeQuery(sql)) {
            while (result.next()) {
                Map<String, String> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 1; i <= result.getMetaData().getColumnCount(); i++) {
                    row.put(result.getMetaData().getColumnLabel(i), result.getString(i));
                }
                rows.add(new Row(row));
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return new DataSet(rows);
    }
}
