/*
 * Represents one expression token: a number held as a Decimal or a double, an operator, a
 * function, or another ID type. Each token carries a priority and a left-associativity flag.
 * Constructors set the type; the two-ID constructor derives priority and associativity from the
 * operator, while the three-argument constructor takes the priority as given.
 */
package com.zalvetor;

import com.zalvetor.bigmath.Decimal;

import java.io.Serializable;

    public class Obj implements Serializable {
        Obj(double number) {
            type = ID.NUMBER;
            dvalue = number;
        }

        Obj(double number, boolean isVar) {
            type = ID.NUMBER;
            isVariable = true;
        }

        /**
         * Tokens built this way get priority 0, and leftAssoc keeps its default value of false.
         */
        Obj(ID t) {
            type = t;
            priority = 0;
        }

        Obj(ID t, ID op) {
            type = t;
            this.op = op;
            if (type == ID.OPERATOR) {
                priority = operatorPriority(op);
                leftAssoc = isLeftAssociative(op);
            }
            // Functions get priority 3, the same as MULTIPLY and DIVIDE, and leftAssoc stays false
            // for them.
            if (type == ID.FUNCTION) {
                priority = 3;
            }
        }

        /**
         * The priority is taken as given and no lookup is done, so leftAssoc keeps its default
         * false even for operators.
         */
        Obj(ID t, ID op, int priority) {
            type = t;
            this.op = op;
            this.priority = priority;
        }

        /**
         * Numbers built this way carry only the Decimal; dvalue stays 0.
         */
        Obj(Decimal value) {
            type = ID.NUMBER;
            this.value = value;
        }

        /**
         * Maps an operator to its rank. For example, POWER gives 8, MULTIPLY gives 3 and ADD gives
         * 1, so POWER ranks above MULTIPLY, which ranks above ADD. Any ID not listed gets 0.
         */
        private int operatorPriority(ID op) {
            int priority = 0;
            switch (op) {
                case FACTORIAL:
                    priority = 10;
                    break;
                case POWER:
                    priority = 8;
                    break;
                case SILENT_MUL:
                    priority = 7;
                    break;
                case PERCENTAGE:
                    priority = 5;
                    break;
                case MULTIPLY:
                case DIVIDE:
                    priority = 3;
                    break;
                case MOD:
                    priority = 2;
                    break;
                case ADD:
                case SUBTRACT:
                    priority = 1;
                    break;
            }
            return priority;
        }

        /**
         * Only POWER and FACTORIAL are right-associative; every other ID, including those with
         * priority 0, counts as left-associative.
         */
        private boolean isLeftAssociative(ID op) {
            switch (op) {
                case POWER:
                case FACTORIAL:
                    return false;
                default:
                    return true;
            }
        }

        int id;                 //internal id
        boolean isVariable;     //whether the token is a variable
        ID type;                //token type
        double dvalue;
        Decimal value;          //Decimal holding the value of the token, if token is number
        ID op;                  //token operator or function
        int priority;           //token operator priority
        boolean leftAssoc;      //whether operator is left-associative
    }
