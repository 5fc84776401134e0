/*
 * Lets callers get the SQL connection behind an object without knowing its concrete type.
 */
package db;

import app.sqlite.SqlConnection;

public  interface ConnectionSource
{
  SqlConnection getConnection();
}
