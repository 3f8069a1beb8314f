/* Stand-in for react-native-sqlite-storage's SQLitePluginPackage (org.pgsqlite, a React Native
 * module; not served as a Maven artifact): the SQLite module's package. */
package org.pgsqlite;

import com.facebook.react.ReactPackage;

public class SQLitePluginPackage implements ReactPackage {
}
