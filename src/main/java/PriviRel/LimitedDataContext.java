/*
 * Wraps a parent PreparedQuery as a nested query context that keeps its own request, bound
 * parameter columns, per-table limits, key, listener and variables. Depth, enabled state, settings
 * and properties are read from and written to the parent. On construction it either takes the
 * given columns or binds the request's parameters from the topmost hierarchical context. It also
 * adopts the nearest ancestor's limit table. Variables are stored by lowercase name and looked up
 * locally first, then through the chain of hierarchical parents.
 */
package PriviRel;

import java.util.Hashtable;
import java.util.Iterator;

class LimitedDataContext implements HierarchicalContext {
   /**
    * The enclosing context; depth, enabled, settings and property calls are all forwarded to it,
    * so it must be non-null.
    */
   private PreparedQuery parent;
   private QueryRequest request;
   private Table key;
   private QueryListener listener = null;
   private boolean closed = false;
   private Hashtable<String, Variable> variables;
   private ColumnList columns;
   /**
    * Maps each Table to a settings table whose "LIMIT" entry holds that table's limit expression;
    * it stays null until found in an ancestor or first set here.
    */
   private Hashtable<Object, Hashtable<String, Object>> limits;

   public LimitedDataContext(PreparedQuery parent, QueryRequest request, ColumnList columns, QueryListener listener) {
      this.parent = parent;
      this.request = request;
      this.listener = listener;
      this.columns = columns == null ? buildColumns(parent, request) : columns;
      // Stores the ancestor's table itself, not a copy, so limits added later by setLimit go into
      // that same object.
      this.limits = findLimits(parent);
   }

   private static Hashtable<Object, Hashtable<String, Object>> findLimits(PreparedQuery context) {
      // Walks up through hierarchical parents and returns the first non-null limit table; reaching
      // a non-hierarchical context ends the search with null.
      while(context instanceof HierarchicalContext) {
         Hashtable<Object, Hashtable<String, Object>> limits = ((HierarchicalContext)context).getLimits();
         if (limits != null) {
            return limits;
         }

         context = ((HierarchicalContext)context).getParent();
      }

      return null;
   }

   // Parameters without a value take value and type from the matching column of the outermost context.
   private static ColumnList buildColumns(PreparedQuery context, QueryRequest request) {
      // Climbs to the topmost hierarchical context: if C's parent is B and B's parent is a plain
      // A, then starting at C the loop stops at B, and B's columns are used.
      while(context instanceof HierarchicalContext && ((HierarchicalContext)context).getParent() instanceof HierarchicalContext) {
         context = ((HierarchicalContext)context).getParent();
      }

      ColumnList parentColumns = context.getColumns();
      Statement2 query = request.getCommand().getQuery();
      // With no parameters, the ancestor's column list itself is returned.
      if (query.getParameters() != null && query.getParameters().size() != 0) {
         ColumnList output = new ColumnList();

         for (DateFormatSpec spec : query.getParameters()) {
            Object value = spec.getValue();
            int type = spec.getType();
            // A parameter that already has a value keeps its own value and type.
            if (value == null) {
               Iterator columnIterator = parentColumns.iterator();

               while(columnIterator.hasNext()) {
                  BoundValue item = (BoundValue)columnIterator.next();
                  String paramName = item.getName();
                  // A leading "@" is dropped from both names, so the column "@id" and the
                  // parameter "id" are compared as "id" and "id".
                  if (paramName.startsWith("@")) {
                     paramName = paramName.substring(1);
                  }

                  String specName = spec.getName();
                  if (specName.startsWith("@")) {
                     specName = specName.substring(1);
                  }

                  if (NameUtils.matches(paramName, specName)) {
                     value = item.getValue();
                     type = item.getType();
                     // The first matching column wins; if none matches, the value stays null and
                     // the parameter's own type is kept.
                     break;
                  }
               }
            }

            // The output keeps the parameter's original name, including any "@".
            output.add(new BoundValue(spec.getName(), type, value));
         }

         return output;
      } else {
         return parentColumns;
      }
   }

   @Override
   public Hashtable<Object, Hashtable<String, Object>> getLimits() {
      return this.limits;
   }

   @Override
   public void setLimit(Table table, Expression limit) {
      // A null table or limit is ignored, which also keeps nulls out of the Hashtable, since it
      // rejects them.
      if (table != null && limit != null) {
         if (this.limits == null) {
            this.limits = new Hashtable<>();
         }

         Hashtable<String, Object> settings;
         if (this.limits.containsKey(table)) {
            settings = this.limits.get(table);
         } else {
            settings = new Hashtable<>();
            this.limits.put(table, settings);
         }

         // Each table holds one limit; a later call replaces it.
         settings.put("LIMIT", limit);
      }
   }

   @Override
   public Expression getLimit(Table table) {
      if (this.limits != null && this.limits.containsKey(table)) {
         Hashtable<String, Object> settings = this.limits.get(table);
         // Returns null when the table has no entry or its entry has no "LIMIT" setting.
         return settings.containsKey("LIMIT") ? (Expression)settings.get("LIMIT") : null;
      } else {
         return null;
      }
   }

   @Override
   public PreparedQuery getParent() {
      return this.parent;
   }

   @Override
   public ConnectionSettings getSettings() {
      return this.parent.getSettings();
   }

   @Override
   public QueryRequest getRequest() {
      return this.request;
   }

   @Override
   public void setRequest(QueryRequest request) {
      this.request = request;
   }

   @Override
   public ColumnList getColumns() {
      return this.columns;
   }

   @Override
   public void setColumns(ColumnList columns) {
   }

   @Override
   public void close() throws Exception {
   }

   @Override
   public boolean isClosed() {
      return this.closed;
   }

   /**
    * Depth and enabled state live in the parent, so a change made here is the parent's own change.
    */
   @Override
   public int getDepth() {
      return this.parent.getDepth();
   }

   @Override
   public void setDepth(int value) {
      this.parent.setDepth(value);
   }

   @Override
   public boolean isEnabled() {
      return this.parent.isEnabled();
   }

   @Override
   public void setEnabled(boolean value) {
      this.parent.setEnabled(value);
   }

   @Override
   public void setListener(QueryListener listener) {
      this.listener = listener;
   }

   @Override
   public QueryListener getListener() {
      return this.listener;
   }

   @Override
   public boolean hasListener() {
      return this.listener != null;
   }

   @Override
   public void setKey(Table key) {
      this.key = key;
   }

   @Override
   public Table getKey() {
      return this.key;
   }

   @Override
   public void putVariable(String name, Variable value) {
      if (this.variables == null) {
         this.variables = new Hashtable<>();
      }

      // Names are stored lowercase, so lookups through getVariable ignore case.
      this.variables.put(name.toLowerCase(), value);
   }

   private Variable findVariableInParent(String name) {
      // Returns null when the parent is not a hierarchical context, which ends the lookup.
      return this.parent instanceof HierarchicalContext ? ((HierarchicalContext)this.parent).getVariable(name) : null;
   }

   @Override
   public Variable getVariable(String name) {
      if (this.variables == null) {
         return this.findVariableInParent(name);
      } else {
         String lowerName = name.toLowerCase();
         // A local variable hides an ancestor's variable of the same name; otherwise the
         // lowercased name is looked up further up the chain.
         return this.variables.containsKey(lowerName) ? this.variables.get(lowerName) : this.findVariableInParent(lowerName);
      }
   }

   @Override
   public void setProperty(String name, String value) {
      this.parent.setProperty(name, value);
   }
}
