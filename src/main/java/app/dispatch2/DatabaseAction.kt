/*
 * Runs one of many small actions chosen by an integer kind, with target and payload fixed when the
 * object is built and the invoke argument read differently per kind. Kinds 1 to 25 treat the
 * argument as a SQLite connection and write the payload through an adapter on the DAO in target.
 * Kind 0 cancels a posted task, 26 starts a table switch, 27 formats one column, and any other
 * kind fills navigation options. Every branch casts its inputs, so a mismatch between kind and the
 * supplied objects throws ClassCastException instead of being ignored.
 */
package app.dispatch2

import app.data.dao.CashShiftDao_Impl
import app.data.dao.MasterProductDao_Impl
import app.data.dao.CategoryDao_Impl
import app.data.dao.CustomerLedgerDao_Impl
import app.data.dao.ExpenseDao_Impl
import app.data.dao.NotificationDao_Impl
import app.data.dao.PrintJobDao_Impl
import app.data.dao.PrinterHealthDao_Impl
import app.data.dao.ProductDao_Impl
import app.data.dao.PurchaseDao_Impl
import app.data.dao.CustomerDao_Impl
import app.data.dao.SaleDao_Impl
import app.data.dao.SalePaymentDao_Impl
import app.data.dao.SettingsDao_Impl
import app.data.dao.StockMovementDao_Impl
import app.data.dao.SyncQueueDao_Impl
import app.data.dao.SystemLogDao_Impl
import app.pos.ui.SwitchTableAction
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavOptionsBuilder
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import com.oblelin.datafleepos.data.local.entity.CashShiftEntity
import com.oblelin.datafleepos.data.local.entity.CategoryEntity
import com.oblelin.datafleepos.data.local.entity.CustomerEntity
import com.oblelin.datafleepos.data.local.entity.CustomerLedgerEntity
import com.oblelin.datafleepos.data.local.entity.ExpenseEntity
import com.oblelin.datafleepos.data.local.entity.MasterProductEntity
import com.oblelin.datafleepos.data.local.entity.NotificationEntity
import com.oblelin.datafleepos.data.local.entity.PrintJobEntity
import com.oblelin.datafleepos.data.local.entity.PrinterHealthEntity
import com.oblelin.datafleepos.data.local.entity.ProductEntity
import com.oblelin.datafleepos.data.local.entity.PurchaseEntity
import com.oblelin.datafleepos.data.local.entity.SaleEntity
import com.oblelin.datafleepos.data.local.entity.SalePaymentEntity
import com.oblelin.datafleepos.data.local.entity.SettingsEntity
import com.oblelin.datafleepos.data.local.entity.StockMovementEntity
import com.oblelin.datafleepos.data.local.entity.SyncQueueEntity
import com.oblelin.datafleepos.data.local.entity.SystemLogEntity
import com.oblelin.datafleepos.ui.pos.PosFragment
import kotlinx.coroutines.launch

/**
 * Immutable action: kind picks the branch, target is the object acted on, and payload is the data,
 * while the per-call argument of invoke supplies the remaining input.
 */
class DatabaseAction(
val kind:Int,
val target:Any,
val payload:Any?,
):(Any?)->Any?{
@Suppress("UNCHECKED_CAST")
override fun invoke(sqlConnection:Any?):Any?=when(kind){
// Removes the pending WalkthroughTask from the poster's handler queue so it will not run, and does
// nothing if it is not queued.
0->{
val poster=target as MainThreadPoster
val task=payload as Runnable
poster.handler.removeCallbacks(task)
Unit
}
// Kinds 1 to 25 share one shape: cast the DAO, pass the connection and the entity or list to its
// adapter, and return Unit, with paired kinds differing only in single entity versus list.
1->{
val dao=target as CashShiftDao_Impl
dao.converter.insert(sqlConnection as SQLiteConnection,payload as CashShiftEntity)
Unit
}
2->{
val dao=target as CashShiftDao_Impl
dao.converter.insert(sqlConnection as SQLiteConnection,payload as List<CashShiftEntity>)
Unit
}
3->{
val dao=target as CategoryDao_Impl
dao.insertAdapter.insert(sqlConnection as SQLiteConnection,payload as List<CategoryEntity>)
Unit
}
4->{
val dao=target as CategoryDao_Impl
val entity=payload as CategoryEntity
val connection=sqlConnection as SQLiteConnection
// With INSERT OR IGNORE, a row that hits a constraint is skipped without an error, which is why
// the changed-row count is checked next; use closes the statement even if binding or stepping
// throws.
connection.prepare("INSERT OR IGNORE INTO `categories` (`id`,`shopId`,`name`,`imageUrl`,`localImagePath`,`colorHex`,`iconName`,`sortOrder`,`isActive`,`createdAt`,`updatedAt`,`syncStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)").use{statement->
dao.updateAdapter.bind(statement,entity)
statement.step()
}
// Row id of the inserted category, or -1 when nothing was inserted.
if(getTotalChangedRows(connection)==0){
-1L
}else{
// This must run on the same connection directly after the insert, because last_insert_rowid
// reports the most recent insert on that connection.
connection.prepare("SELECT last_insert_rowid()").use{statement->
statement.step()
statement.getLong(0)
}
}
}
5->{
val dao=target as CustomerDao_Impl
// The payload must really be an ArrayList, since a different List implementation fails this cast.
dao.adapter.insert(sqlConnection as SQLiteConnection,payload as ArrayList<CustomerEntity>)
Unit
}
6->{
val dao=target as CustomerDao_Impl
dao.adapter.insert(sqlConnection as SQLiteConnection,payload as CustomerEntity)
Unit
}
7->{
val dao=target as CustomerLedgerDao_Impl
dao.entityAdapter.insert(sqlConnection as SQLiteConnection,payload as CustomerLedgerEntity)
Unit
}
8->{
val dao=target as CustomerLedgerDao_Impl
dao.entityAdapter.insert(sqlConnection as SQLiteConnection,payload as List<CustomerLedgerEntity>)
Unit
}
9->{
val dao=target as ExpenseDao_Impl
dao.entityAdapter.insert(sqlConnection as SQLiteConnection,payload as List<ExpenseEntity>)
Unit
}
10->{
val dao=target as ExpenseDao_Impl
dao.entityAdapter.insert(sqlConnection as SQLiteConnection,payload as ExpenseEntity)
Unit
}
11->{
val dao=target as MasterProductDao_Impl
dao.adapter.insert(sqlConnection as SQLiteConnection,payload as MasterProductEntity)
Unit
}
12->{
val dao=target as NotificationDao_Impl
dao.adapter.insert(sqlConnection as SQLiteConnection,payload as NotificationEntity)
Unit
}
13->{
val dao=target as PrintJobDao_Impl
dao.insertionAdapter.insert(sqlConnection as SQLiteConnection,payload as PrintJobEntity)
Unit
}
14->{
val dao=target as PrinterHealthDao_Impl
dao.insertionAdapter.insert(sqlConnection as SQLiteConnection,payload as PrinterHealthEntity)
Unit
}
15->{
val dao=target as ProductDao_Impl
dao.adapter.insert(sqlConnection as SQLiteConnection,payload as ProductEntity)
Unit
}
16->{
val dao=target as ProductDao_Impl
dao.adapter.insert(sqlConnection as SQLiteConnection,payload as List<ProductEntity>)
Unit
}
17->{
val dao=target as PurchaseDao_Impl
dao.primaryWriter.insert(sqlConnection as SQLiteConnection,payload as PurchaseEntity)
Unit
}
18->{
val dao=target as SaleDao_Impl
dao.insertAdapter.insert(sqlConnection as SQLiteConnection,payload as SaleEntity)
Unit
}
19->{
val dao=target as SaleDao_Impl
dao.updateAdapter.insert(sqlConnection as SQLiteConnection,payload as List<SaleEntity>)
Unit
}
20->{
val dao=target as SalePaymentDao_Impl
dao.entityAdapter.insert(sqlConnection as SQLiteConnection,payload as List<SalePaymentEntity>)
Unit
}
21->{
val dao=target as SettingsDao_Impl
dao.entityAdapter.insert(sqlConnection as SQLiteConnection,payload as SettingsEntity)
Unit
}
22->{
val dao=target as StockMovementDao_Impl
dao.entityAdapter.insert(sqlConnection as SQLiteConnection,payload as List<StockMovementEntity>)
Unit
}
23->{
val dao=target as SyncQueueDao_Impl
dao.insertionAdapter.insert(sqlConnection as SQLiteConnection,payload as List<SyncQueueEntity>)
Unit
}
24->{
val dao=target as SyncQueueDao_Impl
dao.insertionAdapter.insert(sqlConnection as SQLiteConnection,payload as SyncQueueEntity)
Unit
}
25->{
val dao=target as SystemLogDao_Impl
dao.adapter.insert(sqlConnection as SQLiteConnection,payload as SystemLogEntity)
Unit
}
// Kind 26 reads the invoke argument as the name of the new table and the payload as the items to
// move.
26->{
val fragment=target as PosFragment
val items=payload as List<*>
val newTable=sqlConnection as String
val viewModel=fragment.viewModel
// The busy flag is set before the coroutine is launched, so a second call arriving before
// SwitchTableAction starts sees true and launches nothing.
if(!viewModel.busyFlow.value){
viewModel.busyFlow.value=true
viewModel.viewModelScope.launch(block=SwitchTableAction(viewModel,newTable,items,null))
}
Unit
}
// Kind 27 reads the argument as a column index into parallel label and width lists, and an index
// outside either list throws IndexOutOfBoundsException.
27->{
val labels=target as List<*>
val widths=payload as ArrayList<*>
val valueIndex=sqlConnection as Int
val label=labels[valueIndex] as String
// Converting through Number accepts widths stored as any boxed numeric type.
val width=(widths[valueIndex] as Number).toInt()
// Column 0 takes a different call with the width first, while other columns pass the label, width
// and a space character; whatever the call returns is the result of invoke.
if(valueIndex==0){
label.padEnd(width)
}else{
label.padStart(width,' ')
}
}
else->{
// The fallback reads target as a destination, payload as the controller and the argument as the
// options builder, and always turns off enter and exit animations.
val destination=target as NavDestination
val navController=payload as NavController
val dsl=sqlConnection as NavOptionsBuilder
dsl.anim{
enter=0
exit=0
}
// Only a graph target gets popUpTo, so a plain destination is navigated to with the animation
// change alone.
if(destination is NavGraph){
// Pop to the start destination unless the current destination's parent is part of this graph's hierarchy.
if(destination.hierarchy.none{it==navController.currentDestination?.parent}){
dsl.popUpTo(navController.graph.findStartDestination().id){
// Saving state keeps the popped back stack so it can be restored when the user returns to it.
saveState=true
}
}
}
Unit
}
}
}
