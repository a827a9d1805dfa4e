/*
 * Parses and holds a MERGE INTO target USING source ON condition statement with its WHEN clauses.
 * The parsing constructor reads tokens in a fixed order: the target table and optional alias, the
 * source table and alias, the ON condition, then WHEN MATCHED and WHEN NOT MATCHED clauses until
 * end of input, kept in order in clauses. bind binds the target, the source, the condition and
 * then the column nodes of each clause. findTable resolves a name against the source and target
 * before the base lookup, and clone copies everything through copyFrom.
 */
package EvraTix;

/**
 * A parsed MERGE statement.
 */
public class MergeStatement extends SqlStatement {

    /**
     * The USING table; without an AS alias its alias is its own name.
     */
    private TableRef sourceTable;
    private Condition condition;
    /**
     * Holds the WHEN clauses in the order they appear in the statement.
     */
    private NodeList<MergeClause> clauses = new NodeList<>();

    /**
     * Leaves the source, condition and clauses unparsed; clone uses it and then fills them through
     * copyFrom.
     */
    public MergeStatement(StatementContext ctx) {
        super(ctx);
    }

    public MergeStatement(TokenScanner scan, StatementContext context) throws Exception {
        super(context);

        if (scan.isEmpty()) {
            throw scan.error(ParseErrors.format("Empty statement.", scan.isEmpty()));
        }

        // The first token is taken to be MERGE and skipped without being checked.
        scan.next(); //merge
        scan.expect("INTO");

        TableRef target = SqlParser.parseTable(scan, parseContext);

        tableName = target.getName();
        // The target is rebuilt with its alias; for MERGE INTO orders USING ..., the alias is
        // "orders".
        table = TableRef.builder(target.getCatalog(), target.getSchema(), target.getName())
            .alias(parseAlias(scan, target.getName())).build();

        if (Utils.isNullOrEmpty(table.getName())) {
            throw scan.error(ParseErrors.format("Expected table name but statement ended prematurely."));
        }

        scan.expect("USING");

        TableRef source = SqlParser.parseTable(scan, parseContext);

        sourceTable = TableRef.builder(source.getCatalog(), source.getSchema(), source.getName())
            .alias(parseAlias(scan, source.getName())).build();

        if (Utils.isNullOrEmpty(sourceTable.getName())) {
            throw scan.error(ParseErrors.format("Expected table name but statement ended prematurely."));
        }

        scan.expect("ON");

        condition = parseCondition(scan, this);

        // Every remaining token must belong to a WHEN clause; anything else raises a syntax error.
        parseWhenClauses(scan);
    }

    /**
     * Sets merge clauses used within MERGE statement.
     * @param clauses - MERGE clauses to set
     */
    public void setClauses(NodeList<MergeClause> clauses) {
        this.clauses = clauses;
    }

    /**
     * Returns source table of MERGE statement.
     * @return source table of MERGE statement
     */
    public TableRef getSourceTable() {
        return sourceTable;
    }

    /**
     * Returns condition by which target table matched with source table
     * within MERGE statement.
     * @return join condition by which target table matched with source table
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Returns MERGE clauses.
     * @return - MERGE clauses
     */
    public NodeList<MergeClause> getClauses() {
        return clauses;
    }

    @Override
    public void bind(BindContext ctx) throws Exception {
        // target table
        table.bind(ctx);

        // source table
        sourceTable.bind(ctx);

        // join condition
        condition.bind(ctx);

        // clauses
        for (MergeClause clause : clauses) {
            // Delete clauses carry no column nodes, so exprs stays null and nothing is bound for
            // them.
            NodeList<ColumnNode> exprs = null;
            if (clause instanceof MergeUpdateClause) {
                exprs = ((MergeUpdateClause) clause).getAssignments();
            }
            else if (clause instanceof MergeInsertClause) {
                exprs = ((MergeInsertClause) clause).getColumns();
            }
            if (exprs != null) {
                for (ColumnNode expr : exprs) {
                    expr.bind(ctx);
                }
            }
        }
    }

    @Override
    public Object clone() {
        // A statement built with a null context is filled by copyFrom; the parsing constructor is
        // not run again.
        MergeStatement clone = new MergeStatement(null);
        clone.copyFrom(this);
        return clone;
    }

    @Override
    protected void copyFrom(SqlStatement statement) {
        super.copyFrom(statement);
        MergeStatement other = (MergeStatement)statement;
        // The source, the condition and each clause's column list are cloned, so changes to the
        // copy do not reach the original's nodes.
        sourceTable = (TableRef)other.sourceTable.clone();
        condition = (Condition)other.condition.clone();
        for (MergeClause clause : other.clauses) {
            MergeClause clone = null;
            if (clause.getType() == MergeClauseType.MERGE_UPDATE) {
                NodeList<ColumnNode> list =
                    ((MergeUpdateClause)clause).getAssignments();
                clone = new MergeUpdateClause(
                    (NodeList<ColumnNode>) list.clone());
            }
            else if (clause.getType() == MergeClauseType.MERGE_INSERT) {
                NodeList<ColumnNode> list =
                    ((MergeInsertClause)clause).getColumns();
                clone = new MergeInsertClause(
                    (NodeList<ColumnNode>) list.clone());
            }
            else if (clause.getType() == MergeClauseType.MERGE_DELETE) {
                clone = new MergeDeleteClause();
            }
            clauses.add(clone);
        }
    }

    @Override
    public TableRef findTable(String name) {
        // Aliases are checked before names and the source before the target. For MERGE INTO t AS s
        // USING s AS x, the name "s" returns the target because it is the target's alias.
        TableRef source = getSourceTable();
        TableRef target = getTable();

        if (Utils.equalsIgnoreCase(source.getAlias(), name)) {
            return source;
        }

        if (Utils.equalsIgnoreCase(target.getAlias(), name)) {
            return target;
        }

        if (Utils.equalsIgnoreCase(source.getName(), name)) {
            return source;
        }

        if (Utils.equalsIgnoreCase(target.getName(), name)) {
            return target;
        }

        return super.findTable(name);
    }

    private void parseWhenClauses(TokenScanner scan) throws Exception {
        // Each pass must begin a WHEN MATCHED or WHEN NOT MATCHED clause. WHEN MATCHED is tested
        // first; for WHEN NOT MATCHED its lookahead fails at the second token.
        while (!scan.peek().isEof()) {
            // when matched
            if (isWhenMatched(scan)) {
                scan.next(); //when
                scan.next(); //matched
                scan.next(); //then

                // delete or update
                Token action = scan.next();
                if (action.is("DELETE")) {
                    clauses.add(new MergeDeleteClause());
                }
                else if (action.is("UPDATE")) {
                    // set
                    scan.expect("SET");

                    // assignments
                    NodeList<ColumnNode> assignments = parseSetList(scan, this);

                    clauses.add(new MergeUpdateClause(assignments));
                }
                else {
                    throw scan.error(ParseErrors.format("Syntax error near [{0}]", scan.getPosition()));
                }
            }
            // when not matched
            else if (isWhenNotMatched(scan)) {
                scan.next(); //when
                scan.next(); //not
                scan.next(); //matched
                scan.next(); //then

                scan.expect("INSERT");
                scan.expect("(");

                // columns
                NodeList<ColumnNode> columns = SqlParser.parseColumnList(scan, this);

                scan.expect(")");
                scan.expect("VALUES");
                scan.expect("(");

                // values
                parseValues(scan, columns, this);

                scan.expect(")");

                clauses.add(new MergeInsertClause(columns));
            }
            else {
                throw scan.error(ParseErrors.format("Syntax error near [{0}]", scan.getPosition()));
            }
        }
    }

    private static String parseAlias(TokenScanner scan, String defaultAlias)
                                                                   throws Exception
    {
        String alias;
        // An alias is taken only after AS; a bare identifier is left for the next expect call,
        // which then fails.
        if (scan.peek().is("AS")) {
            scan.next();
            alias = scan.next().text;
        }
        else {
            alias = defaultAlias;
        }
        return alias;
    }

    private static Condition parseCondition(TokenScanner scan, SqlStatement context) throws Exception {
        Expression expr = SqlParser.parseExpression(scan, context);
        // A constant false condition becomes FALSE_CONDITION. Any other non-condition expression
        // is turned into expression IS TRUE, so the result can be cast to Condition.
        if (expr instanceof ConstantExpression
                && ((ConstantExpression)expr).getValue().getType() == ValueType.BOOLEAN) {
            // a constant false condition becomes the false predicate
            if (!((ConstantExpression)expr).getValue().toBoolean(true)) {
                expr = ComparisonCondition.FALSE_CONDITION;
            }
        }
        else if (!(expr instanceof Condition)) {
            expr =
                new ComparisonCondition(expr,
                              Operator.IS,
                              "PREDICT TRUE",
                              new ConstantExpression(Value.trueValue()));
        }
        return (Condition)expr;
    }

    private static NodeList<ColumnNode> parseSetList(
        TokenScanner scan,
        SqlStatement ctx) throws Exception
    {
        NodeList<ColumnNode> assignments =
            new NodeList<ColumnNode>();
        while (true) {
            Token cursor = scan.peek();
            Expression expr = SqlParser.parseExpression(scan, ctx);

            // Each item is parsed as a whole expression, so qty = qty + 1 comes back as an
            // equality with qty on the left and becomes a column node carrying qty + 1. The saved
            // cursor lets the error quote the item's first token.
            if (!(expr instanceof ComparisonCondition)
                    || !(((ComparisonCondition)expr).getLeft() instanceof ColumnExpression))
            {
                throw scan.error(ParseErrors.format(
                    "Expected a column name or ','. Found '{0}' instead.",
                    cursor.text));
            }

            if (((ComparisonCondition)expr).getOperator() != Operator.EQUAL) {
                throw scan.error(ParseErrors.format(
                    "Expected '=' but found '{0}'.",
                    ((ComparisonCondition)expr).getOperatorText()));
            }

            ColumnExpression column = (ColumnExpression)((ComparisonCondition)expr).getLeft();
            Expression value = ((ComparisonCondition)expr).getRight();
            ColumnExpression assignment = new ColumnExpression(
                column.getTableName(), column.getColumnName(), value);
            assignments.add(assignment);

            // A comma continues the list; any other token ends it and is left for the caller.
            if (!scan.peek().is(",")) {
                break;
            }
            scan.next();
        }
        return assignments;
    }

    private static void parseValues(
        TokenScanner scan,
        NodeList<ColumnNode> columns,
        SqlStatement ctx) throws Exception
    {
        // i counts values read; reaching the column count before the list ends means there are
        // more values than columns. With two columns and VALUES (1, 2, 3), i reaches 2 before the
        // third value and the error is raised.
        for (int i = 0; true; i++) {
            if (i == columns.size()) {
                throw scan.error(ParseErrors.format(
                    "VALUES clause does not match with columns list."));
            }

            Expression expr = SqlParser.parseExpression(scan, ctx);
            if (!(expr instanceof Expression)) {
                throw scan.error(ParseErrors.format(
                    "Expected value but statement ended prematurely."));
            }

            if (columns.size() > 0) {
                ColumnExpression column =
                    (ColumnExpression)columns.get(i);
                ColumnExpression assignment =
                    new ColumnExpression(
                    column.getTableName(), column.getColumnName(), expr);
                columns.set(i, assignment);
            }

            if (!scan.peek().is(",")) {
                break;
            }
            scan.next();
        }
    }

    /**
     * Reads ahead up to three tokens and always restores the saved position, so the caller still
     * sees WHEN; && stops reading at the first token that does not match.
     */
    private static boolean isWhenMatched(TokenScanner scan) throws Exception {
        int state;
        boolean result = false;

        if (scan == null || scan.isEmpty()) {
            return false;
        }

        state = scan.getPosition();

        if (scan.next().is("WHEN") && scan.next().is("MATCHED")
            && scan.next().is("THEN"))
        {
            result = true;
        }
        scan.setPosition(state);
        return result;
    }

    private static boolean isWhenNotMatched(TokenScanner scan) throws Exception {
        int state;
        boolean result = false;

        if (scan == null || scan.isEmpty()) {
            return false;
        }

        state = scan.getPosition();

        if (scan.next().is("WHEN") && scan.next().is("NOT")
            && scan.next().is("MATCHED") && scan.next().is("THEN"))
        {
            result = true;
        }
        scan.setPosition(state);
        return result;
    }
}

// End MergeStatement.java
